/*
 * Derives one MD5-hashed device identifier from the first non-null of five sources, in this order:
 * IMEI, subscriber ID, SIM serial, hardware serial and Android ID. initialize picks a class by API
 * level and stores it in instance. Construction reads every source once and caches the hash in
 * legacyIds, so deviceIdentifier only returns that cached value. Ckp26 changes how IMEI and serial
 * are read, and Ckp29 blanks all four hardware-bound sources.
 */
package com.valvilio.tech.mobile.analytics

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.valvilio.tech.mobile.sdkutils.StringExtension.getMD5HashData
import java.util.regex.Pattern

/**
 * Helper object to get device identifier.
 */
internal open class Ckp(context: Context) {

    private val packageManager: PackageManager = context.packageManager
    private val packageName: String = context.packageName
    protected val telephonyManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private val resolver: ContentResolver = context.contentResolver
    /**
     * This must stay declared after the fields the getters read, because buildLegacyIds runs
     * during construction; moving it earlier would run the getters before telephonyManager or
     * resolver are set.
     */
    private val legacyIds: LegacyIds = buildLegacyIds()

    private fun buildLegacyIds(): LegacyIds {
        // listOf evaluates all five getters before firstOrNull runs, so every permission check and
        // system call happens even when the IMEI is found; the list order alone sets precedence.
        val ids = listOf(imei, subscriberId, simSerial, serial, androidId).firstOrNull { it != null }
        return LegacyIds(ids)
    }

    @get:SuppressLint("HardwareIds")
    val androidId: String?
        get () {
            "android_id".let {
                val id = Settings.Secure.getString(resolver, it)
                return if (id.isNullOrEmpty()) null else id
            }
        }

    /**
     * Return IMEI mobile equipment identity.
     *
     * Requires READ_PHONE_STATE
     */
    open val imei: String?
        @SuppressLint("MissingPermission")
        get() {
            // Without READ_PHONE_STATE, with no TelephonyManager, or with an empty ID, this
            // returns null instead of throwing.
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                val deviceId = telephonyManager?.deviceId
                if (!deviceId.isNullOrEmpty()) {
                    return deviceId
                }
            }
            return null
        }

    /**
     * Return a serial number of hardware.
     *
     * Doesn't require any permission for devices below android O.
     */
    open val serial: String?
        get() {
            val serial = Build.SERIAL
            // Empty serials and placeholder values matched by BAD_SERIAL_PATTERN, such as
            // "unknown" or "0000", become null, so they never win precedence.
            return if (serial.isNullOrEmpty() || BAD_SERIAL_PATTERN.matcher(serial).matches()) {
                null
            } else {
                serial
            }
        }

    /**
     * Return ICCID SIM serial number.
     *
     * Requires READ_PHONE_STATE
     */
    open val simSerial: String?
        @SuppressLint("MissingPermission")
        get() {
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                val id = telephonyManager?.simSerialNumber
                if (!id.isNullOrEmpty()) {
                    return id
                }
            }
            return null
        }

    /**
     * Return SubscriberId (IMSI)
     *
     * Requires READ_PHONE_STATE
     */
    open val subscriberId: String?
        @SuppressLint("MissingPermission")
        get() {
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                val id = telephonyManager?.subscriberId
                if (!id.isNullOrEmpty()) {
                    return id
                }
            }
            return null
        }

    internal data class LegacyIds(private val rawDeviceId: String?) {

        /**
         * A null raw ID stays null, so deviceIdentifier returns null when no source produced a
         * value. As a data class, equality compares only rawDeviceId.
         */
        val deviceId = rawDeviceId?.getMD5HashData()
    }

    internal fun hasPermission(permission: String): Boolean {
        return packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED
    }

    companion object {

        /**
         * This is null until initialize runs. Calling initialize again replaces it and re-reads
         * every source.
         */
        internal var instance: Ckp? = null

        /**
         * Get identifier of the current device.
         *
         * Please remember to call initialize(context) before calling this method, otherwise null is returned.
         *
         * @return MD5 hashed data of the first available field in the following
         * order: imei (IMEI) > subscriberId (IMSI) > simSerial (ICCID) > serial
         * > androidId (Settings.Secure).
         */
        fun deviceIdentifier(): String? {
            return instance?.legacyIds?.deviceId
        }

        fun initialize(context: Context) {
            // Example: API 29 and above get Ckp29, API 26 to 28 get Ckp26, and lower levels get
            // the base class.
            instance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Ckp29(context)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Ckp26(context)
            } else{
                Ckp(context)
            }
        }

        /**
         * Ignoring case, the whole serial must match one of these: empty; an optional leading 0
         * followed by an ascending prefix of 123456789ABCDEF such as "0123"; a run of zeros;
         * "unknown"; or "invalid".
         */
        private val BAD_SERIAL_PATTERN =
            Pattern.compile( // Compile the pattern only once
                "^(?:0?(?:1" +
                        "(?:2(?:3(?:4(?:5(?:6(?:7(?:8(?:9(?:A(?:B(?:C(?:D(?:E(?:F)?)?)?)?)?)?)?)?)?)?)?)?)?)?)?" +
                        "|0+|unknown|invalid)?$", Pattern.CASE_INSENSITIVE
            )
    }

    @TargetApi(26)
    private open class Ckp26(context: Context) : Ckp(context) {
        
        override val imei: String?
            @SuppressLint("MissingPermission")
            get() {
                if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    val i = telephonyManager?.imei
                    if (!i.isNullOrEmpty()) {
                        return i
                    }
                }
                return null
            }

        override val serial: String?
            @SuppressLint("MissingPermission")
            get() {
                if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    // Unlike the base getter, this calls Build.getSerial only when
                    // READ_PHONE_STATE is granted, and it applies the same pattern filter.
                    val s = Build.getSerial()
                    if (!s.isNullOrEmpty() && !BAD_SERIAL_PATTERN.matcher(s).matches()) {
                        return s
                    }
                }
                return null
            }
    }

    @TargetApi(29)
    private class Ckp29(context: Context) : Ckp26(context) {

        /**
         * These return null without any system call, so on API 29 and above the identifier can
         * only come from androidId.
         */
        override val imei: String?
            get() = null

        override val serial: String?
            get() = null

        override val simSerial: String?
            get() = null

        override val subscriberId: String?
            get() = null
    }
}
