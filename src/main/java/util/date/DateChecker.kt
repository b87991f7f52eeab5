package util.date

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateChecker {

    /**
     * Checks if the given date string is in the future with respect to the specified time zone.
     *
     * @param date The date string to check.
     * @param pattern The date pattern (as defined by [SimpleDateFormat]) used to parse [date].
     * @param timeZone The time zone ID to use for parsing and comparison, for example "Asia/Tokyo".
     * @return `true` if [date] represents a time in the future, `false` if it cannot be parsed or does not.
     */
    fun isInFuture(
        date: String,
        pattern: String,
        timeZone: String
    ): Boolean {
        // Builds a fresh SimpleDateFormat on each call, because the class is not thread-safe and
        // this object is shared.
        val sdf = SimpleDateFormat(pattern, Locale.getDefault()).apply {
            // An unrecognised zone ID falls back to GMT instead of failing.
            this.timeZone = TimeZone.getTimeZone(timeZone)
        }
        return try {
            val target: Date? = sdf.parse(date)
            // Parsing is lenient and may stop before the end of the string, so trailing text is
            // ignored.
            target?.after(Date()) ?: false
        } catch (e: ParseException) {
            false
        }
    }

    /**
     * Determines whether the given date and time is now or in the past
     * with respect to the provided time zone and format pattern.
     *
     * @param dateTimeStr the date and time string to be evaluated
     * @param pattern the date-time format pattern (SimpleDateFormat style)
     * @param timeZone the time zone ID used to interpret [dateTimeStr], e.g., "Asia/Tokyo"
     * @return `true` if [dateTimeStr] represents the current time or a time in the past,
     * `false` if the date-time cannot be parsed or represents a future time
     */
    fun isNowOrPast(
        dateTimeStr: String,
        pattern: String,
        timeZone: String
    ): Boolean {
        val sdf = SimpleDateFormat(pattern, Locale.getDefault()).apply {
            this.timeZone = TimeZone.getTimeZone(timeZone)
        }
        return try {
            val target: Date? = sdf.parse(dateTimeStr)
            val now = Date()
            // For parsable input this is the exact complement of isInFuture, but unparsable input
            // returns false in both.
            target != null && (target == now || target.before(now))
        } catch (e: ParseException) {
            false
        }
    }
}
