/*
 * Null-tolerant string checks and null-to-default helpers. Several methods only forward to isEmpty
 * or toDisplayText, so their results always match those.
 */
package tv.tok.visselkobe.utils;

public class StringUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            // Uses Character.isWhitespace, so " \t\n" is blank, but a no-break space (U+00A0) is
            // not whitespace and counts as text.
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True for null or empty text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null or empty text. */
    public static boolean isNullOrEmpty(CharSequence text) {
        // Same result as isEmpty.
        return isEmpty(text);
    }

    /** The value, or the fallback when it is null. */
    public static String valueOrDefault(String value, String fallback) {
        return value != null ? value : fallback;
    }

    /** The text to show for a value: empty for null. */
    public static String toDisplayText(String text) {
        return text != null ? text : "";
    }

    /**
     * Same result as toDisplayText: "" for null.
     */
    public static String toText(String text) {
        return toDisplayText(text);
    }

    /**
     * Same result as toDisplayText: "" for null.
     */
    public static String emptyIfNull(String text) {
        return toDisplayText(text);
    }
}
