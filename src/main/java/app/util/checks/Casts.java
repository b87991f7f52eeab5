/*
 * Unchecked generic cast whose target type is inferred at the call site.
 */
package app.util.checks;

@SuppressWarnings("unchecked")
public final class Casts {
    /**
     * Cast method
     */
    public static <T> T cast(final Object from) {
        // Nothing is checked here; a wrong type shows up as a ClassCastException where the result
        // is used as T.
        return (T) from;
    }
}
