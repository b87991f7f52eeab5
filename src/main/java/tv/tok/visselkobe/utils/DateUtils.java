/*
 * Null-tolerant helpers for comparing, formatting and parsing java.util.Date values in the default
 * time zone. They use the default locale unless one is given. Formatting and parsing swallow
 * errors and return null.
 */
package tv.tok.visselkobe.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Both bounds are exclusive: a check equal to start or finish returns false, as does any null
     * argument.
     */
    public static boolean isBetween(Date check, Date start, Date finish) {
        return (check != null) && (start != null) && (finish != null) && check.after(start) &&
                check.before(finish);
    }

    public static boolean isNowBetween(Date start, Date finish) {
        return isBetween(Calendar.getInstance().getTime(), start, finish);
    }

    public static String formatDate(Date date, String format) {
        return formatDateLocale(date, format, Locale.getDefault());
    }

    /**
     * An invalid pattern or a null date throws inside the try, so the caller gets null instead.
     */
    public static String formatDateLocale(Date date, String format, Locale locale) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
            return formatter.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Fields are read in each calendar's own time zone, so calendars in different zones can
     * disagree about the same instant.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return (cal1 != null) &&
                (cal2 != null) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);
    }

    public static boolean isSameDayOf(Date date1, Date date2) {
        return isSameDay(toCalendar(date1), toCalendar(date2));
    }

    public static Date parseDate(String source, String format) {
        return parseDateLocale(source, format, Locale.getDefault());
    }

    public static Date parseDateLocale(String source, String format, Locale locale) {
        // The formatter is lenient by default, so with "dd/MM/yyyy" the text "31/02/2020" parses
        // to 2 March 2020 instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
        try {
            // A null source or unparsable text raises an exception that becomes null.
            return dateFormat.parse(source);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        // The default time zone and locale used here decide the fields that isSameDay compares.
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        return now;
    }
}
