/*
 * Static argument and state checks that throw on failure and otherwise return the reference
 * unchanged, so a check can wrap an expression inline.
 */
package app.util.checks;

public final class Preconditions {

    public static <T> T requireNonNull(final T reference) {
        if (reference == null) {
            // Thrown without a message; checkNotNull is the variant that carries one.
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(final T reference, final String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void checkState(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            // The message is formatted only on failure; the template ("count %s", 3) yields "count
            // 3".
            throw new IllegalStateException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }
}
