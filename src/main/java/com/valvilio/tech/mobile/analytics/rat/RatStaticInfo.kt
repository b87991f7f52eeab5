/*
 * Collects per-app identifiers and settings into one value: SDK info, app info, package name, the
 * Android ID, a GUID and a date formatter. Factory.create builds all of them in one call.
 * readOrCreateGuid reads the GUID from an internal file, and if that read throws IOException it
 * makes a random UUID and writes it, so later runs can reuse it.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.valvilio.tech.mobile.analytics.StaticInfoUtil
import java.io.IOException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Stores app-wide static information.
 */
internal data class RatStaticInfo(
    val sdkInfo: Map<String, Any>,
    val appInfo: String,
    val packageName: String,
    val androidId: String,
    val guid: String,
    val dateFormat: SimpleDateFormat
) {

    companion object Factory {

        private fun readOrCreateGuid(context: Context): String {
            val file = "${context.packageName}_rat_sdk_guid"
            val charset = Charset.forName("utf-8")
            // 36 is the length of a UUID string, such as the one the catch branch writes.
            return try {
                // If the file exists, reads it.
                val bytes = RatUtil.readFromInternalFile(context, file, 36)
                String(bytes, charset)
            } catch (e: IOException) {
                // Creates a new file.
                val guid = UUID.randomUUID().toString()
                RatUtil.writeToInternalFile(context, file, guid.toByteArray(charset))
                guid
            }
        }

        /**
         * Reading Settings.Secure.ANDROID_ID triggers the HardwareIds lint warning.
         */
        @SuppressLint("HardwareIds")
        fun create(context: Context): RatStaticInfo {
            // Locale.US and GMT keep formatted timestamps the same whatever the device's locale
            // and time zone.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            return RatStaticInfo(
                StaticInfoUtil.getSdkInfoMap(context),
                com.valvilio.tech.mobile.sdkutils.StaticInfoUtil.getAppInfo(),
                context.packageName,
                android.provider.Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
                readOrCreateGuid(context),
                dateFormat
            )
        }
    }
}
