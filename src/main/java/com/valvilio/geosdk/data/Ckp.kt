package com.valvilio.geosdk.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.provider.Settings

import com.valvilio.geosdk.util.StringExtensions
import com.valvilio.tech.mobile.sdkutils.PreferencesUtil

/**
 * Device identifier based on ANDROID_ID and MD5 hash.
 *
 *
 * On error, the identifier will be set to `null`.
 *
 */
open class Ckp(context: Context) {
    /** Device identifier.  */
    private val id: String?

    /** Content resolver.  */
    private val resolver: ContentResolver

    /**
     * Creates a new identifier.
     *
     * @param context Application context.
     */
    init {
        // The resolver must be set before retrieveId runs, because getAndroidId reads it.
        resolver = context.contentResolver
        id = retrieveId(context)
    }

    /**
     * Get Android ID.
     *
     * @return Android ID.
     */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(): String? {
        var androidId =
            Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID)
        // An empty ANDROID_ID is treated as missing, so it is never hashed into an identifier.
        if (androidId != null && androidId.isEmpty()) {
            androidId = null
        }
        return androidId
    }

    /**
     * Retrieves identifier from shared preference. If not stored, generates a new one based
     * on the application's ANDROID_ID.
     *
     * @param context Application context.
     * @return ID.
     */
    private fun retrieveId(context: Context): String? {
        var result =
            PreferencesUtil.getString(context, "${context.packageName}$PREF_ID_NAME", PREF_ID_KEY, null)

        // A stored identifier wins, so the hash runs only when preferences hold none.
        if (result == null) {
            val androidId = getAndroidId()
            androidId?.let { result = with(StringExtensions) { it.getMD5HashData(context) } }
        }

        // Persist the newly generated or existing identifier.
        result?.let {
            PreferencesUtil.putString(
                    context,
                    context.packageName + PREF_ID_NAME,
                    PREF_ID_KEY,
                    it
            )
        }

        return result
    }

    companion object {
        internal var instance: Ckp? = null

        /** Preference name for device-specific identifier storage.  */
        private const val PREF_ID_NAME = ".identifier"
        /** Preference key storing identifier.  */
        private const val PREF_ID_KEY = "identifier_key"

        /**
         * Gets device identifier or NULL on error.
         *
         * @param context Application context.
         * @return Identifier.
         */
        fun deviceIdentifier(context: Context): String? {
            // The first context creates the one instance and later contexts are ignored. A null id
            // stays cached for the process and is not retried.
            if (instance == null) {
                synchronized (this) {
                    if (instance == null) {
                        instance =
                            Ckp(
                                context
                            )
                    }
                }
            }
            return instance?.id
        }
    }
}
