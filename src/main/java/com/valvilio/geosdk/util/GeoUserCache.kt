/*
 * Persists the user's IDs in a private SharedPreferences file and reads a second, RAT-named file
 * as a fallback whose values it copies into its own. One instance is shared through getInstance.
 * Reads go through the getters, and writes go through Editor, which batches puts and removes until
 * apply is called.
 */
package com.valvilio.geosdk.util

import android.content.Context
import android.content.SharedPreferences
import com.valvilio.geosdk.util.Key.BROADCASTED_USER_ID
import com.valvilio.geosdk.util.Key.EASY_ID
import com.valvilio.geosdk.util.Key.GEO_FILE_NAME
import com.valvilio.geosdk.util.Key.RAT_FILE_NAME
import com.valvilio.geosdk.util.Key.USER_ID

/**
 * Shared Preference cache to persist user information.
 */
internal class GeoUserCache private constructor(context: Context) {

    companion object {
        internal var instance: GeoUserCache? = null
        fun getInstance(ctx: Context): GeoUserCache {
            // The instance is built on the first call only; later calls ignore ctx and return the
            // same instance.
            if (instance == null) instance = GeoUserCache(ctx)
            return instance as GeoUserCache
        }
    }

    /**
     * Opening the files may touch disk, so it runs with the StrictMode disk checks relaxed.
     */
    private val geoPrefs = Util.allowReadAndWrite {
        context.getSharedPreferences(GEO_FILE_NAME, Context.MODE_PRIVATE)
    }
    private val ratPrefs = Util.allowReadAndWrite {
        context.getSharedPreferences(RAT_FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getEasyId(): String? =
        geoPrefs.getString(EASY_ID, null).orNullIfEmpty()

    /**
     * get user id from Geo-SDK broadcasted or set value, falling back to the RAT preferences.
     */
    @Suppress("ComplexMethod")
    fun getUserId(): String? {
        // The lookup order is geo userId, geo broadcastedUserId, RAT userId, then RAT
        // broadcastedUserId. A value found in the RAT file is copied into the geo file under the
        // same key, so the next call is served from there.
        var userId = geoPrefs.getString(USER_ID, null).orNullIfEmpty()

        if (userId == null) {
            userId = geoPrefs.getString(BROADCASTED_USER_ID, null).orNullIfEmpty()
        }

        if (userId == null) {
            userId = ratPrefs.getString(USER_ID, null).orNullIfEmpty()

            if (userId != null) {
                geoPrefs.edit().putString(USER_ID, userId).apply()
            }
        }

        if (userId == null) {
            userId = ratPrefs.getString(BROADCASTED_USER_ID, null).orNullIfEmpty()

            if (userId != null) {
                geoPrefs.edit().putString(BROADCASTED_USER_ID, userId).apply()
            }
        }
        return userId
    }

    internal fun edit(): Editor = Editor(geoPrefs.edit())

    internal class Editor(private val editor: SharedPreferences.Editor) {

        fun putEasyId(value: String?): Editor = apply {
            editor.putString(EASY_ID, value)
        }

        fun putBroadcastedUserId(value: String?): Editor = apply {
            editor.putString(BROADCASTED_USER_ID, value)
        }

        // Only the geo file is cleared; the RAT file is left as it is, so a later getUserId may
        // copy its IDs back.
        fun clear(): Editor = apply {
            editor.remove(BROADCASTED_USER_ID)
            editor.remove(EASY_ID)
            editor.remove(USER_ID)
        }

        fun apply() = editor.apply()
    }
}
