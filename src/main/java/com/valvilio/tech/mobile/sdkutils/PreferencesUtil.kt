/*
 * Wraps SharedPreferences so each value is read or written with one call, naming the file every
 * time. Every file is opened with MODE_PRIVATE.
 */
package com.valvilio.tech.mobile.sdkutils

import android.content.Context

/**
 * Reads and writes single values in a named preferences file.
 */
object PreferencesUtil {

    private fun prefs(context: Context, file: String) =
        context.getSharedPreferences(file, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, file: String, key: String, default: String?): String? =
        prefs(context, file).getString(key, default)

    /**
     * apply() makes the value visible to later reads at once and writes it to disk in the
     * background; a null value removes the key.
     */
    @JvmStatic
    fun putString(context: Context, file: String, key: String, value: String?) =
        prefs(context, file).edit().putString(key, value).apply()

    /**
     * Reading a key stored under another type throws ClassCastException from SharedPreferences.
     */
    @JvmStatic
    fun getLong(context: Context, file: String, key: String, default: Long): Long =
        prefs(context, file).getLong(key, default)

    @JvmStatic
    fun putLong(context: Context, file: String, key: String, value: Long) =
        prefs(context, file).edit().putLong(key, value).apply()

    @JvmStatic
    fun getInt(context: Context, file: String, key: String, default: Int): Int =
        prefs(context, file).getInt(key, default)

    @JvmStatic
    fun putInt(context: Context, file: String, key: String, value: Int) =
        prefs(context, file).edit().putInt(key, value).apply()
}
