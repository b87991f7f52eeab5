/*
 * Reads and writes byte files in the app's private storage and counts whole days between dates.
 * Write failures go to the analytics error callback and the log instead of being thrown.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context

import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager

import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

internal object RatUtil {

    private val log = RatLogger()

    /**
     * Truncates toward zero, so a 36-hour span gives 1. An end before the start gives zero or a
     * negative count.
     */
    fun getCalendarDays(start: Date, end: Date): Long {
        return TimeUnit.MILLISECONDS.toDays(end.time - start.time)
    }

    @Throws(IOException::class)
    fun readFromInternalFile(ctx: Context, fileName: String, noOfBytes: Int): ByteArray {
         return ctx.openFileInput(fileName).use { inputStream ->
            val length = kotlin.math.min(inputStream.available(), noOfBytes)
            ByteArray(length).also { bytes ->
                val numRead = inputStream.read(bytes, 0, length)
                if (numRead == 0) {
                    throw IOException("zero bytes read")
                }
            }
        }
    }

    fun writeToInternalFile(ctx: Context, fileName: String, bytes: ByteArray) {
        try {
            // MODE_PRIVATE replaces any existing contents rather than appending.
            ctx.openFileOutput(fileName, Context.MODE_PRIVATE).use { out -> out.write(bytes) }
        } catch (e: IOException) {
            // failed to write guid
            AnalyticsManager.getErrorCallback()?.invoke(AnalyticsException("Failed to write guid to internal cache", e))
            log.warn(e, "Failed to write guid to internal cache")
        }
    }
}
