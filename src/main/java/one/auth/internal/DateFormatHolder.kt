/*
 * Gives each thread its own lazily created SimpleDateFormat, because a single SimpleDateFormat
 * instance must not be shared across threads.
 */
package one.auth.internal

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Holder for Thread-safe date formatter
 */
internal class DateFormatHolder: ThreadLocal<DateFormat>() {
    override fun initialValue(): DateFormat {
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.forLanguageTag("en-US-x-lvariant-POSIX"))
        // The pattern writes a literal 'Z', so the zone must be UTC.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat
    }
}
