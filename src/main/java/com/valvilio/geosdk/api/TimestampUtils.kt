/*
 * Formats epoch milliseconds as UTC timestamp text.
 */
package com.valvilio.geosdk.api

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Timestamps as the ingest server reads them.
 */
internal object TimestampUtils {
    /**
     * ISO 8601 in UTC with milliseconds, e.g. 2024-05-01T09:30:00.000Z.
     */
    fun getISO8601StringForDate(timestamp: Long): String {
        // A fresh formatter on each call, since SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // The literal 'Z' is only correct because the zone is set to UTC.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(timestamp))
    }
}
