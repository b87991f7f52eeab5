/*
 * Converts between the ticket server's text and Date in the device's default time zone.
 * CommonUtil, by contrast, always uses UTC.
 */
package common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the ticket server's date-time text ("2024-03-09 14:00:00"). Null or
 * unreadable text gives null.
 */
public class DateParser {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A new format per call, so no instance is shared between threads. parse reads from
            // the start of the text and ignores any trailing text.
            return new SimpleDateFormat(PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date) {
        return date == null ? null : new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }
}
