/*
 * Converts a Date to a GeoTime and measures the minutes between two GeoTimes using
 * SimpleDateFormat patterns. Both public functions log any failure with Timber and return a
 * fallback value instead of throwing.
 */
@file:JvmName("GeoTimeKt")

package com.valvilio.geosdk.data

import com.valvilio.geosdk.Configuration
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/* -------------------------------- *
				Utils
* ---------------------------------*/
private fun createDateFormat(dateFormat: String): SimpleDateFormat {
    return try {
        // If building the format with the default locale throws NullPointerException, Locale.US is
        // used instead.
        SimpleDateFormat(dateFormat, Locale.getDefault())
    } catch (exception: NullPointerException) {
        SimpleDateFormat(dateFormat, Locale.US)
    }
}

fun dateToGeoTime(date: Date): GeoTime {
    return try {
        val formatHrs: DateFormat = createDateFormat("HH")
        val formatMin: DateFormat = createDateFormat("mm")
        // "HH" is the 0–23 hour, so 14:05 becomes GeoTime(14u, 5u).
        GeoTime(formatHrs.format(date).toUInt(),formatMin.format(date).toUInt())
    } catch (e: Exception) {
        Timber.d(e, "An error occurred when getting the GeoTime.")
        Configuration.DEFAULT_START_TIME
    }
}


fun timeRange(from: GeoTime, to: GeoTime): Long {
    return try {
        val format: DateFormat = createDateFormat("HH:mm")
        val dateFrom = format.parse("${from.hrs}:${from.min}")
        val dateTo = format.parse("${to.hrs}:${to.min}")
        // Both times parse onto the same base day, so only the clock time counts: 9:30 to 11:00
        // gives 5,400,000 ms, or 90 minutes, and the reverse order gives -90.
        val timeRange = dateTo!!.time - dateFrom!!.time
        timeRange / GeoTime.MINUTE_IN_MILLIS
    } catch (e: Exception) {
        Timber.d(e, "An error occurred when getting the time range.")
        GeoTime.DEFAULT_TIME_RANGE
    }
}
