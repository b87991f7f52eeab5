/*
 * Holds the one date format PnpClient uses both to send history date filters and to parse
 * registerDate.
 */
package com.valvilio.tech.mobile.sdkutils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object CommonUtil {

    /** Dates in UTC, e.g. "2020-01-31 23:59:59". */
    @JvmField
    val UTCDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
