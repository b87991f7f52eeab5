/*
 * Implements PreferenceStore by passing each call straight to one SharedPreferences instance.
 * ClientConfig reads and writes its settings through it.
 */
package app.config.data

import android.content.SharedPreferences
import experiments.api.PreferenceStore

/**
 * The SDK's key-value store over the app's SharedPreferences file.
 */
class PreferencesStore(private val sharedPreferences: SharedPreferences) : PreferenceStore {

    override fun contains(key: String) = sharedPreferences.contains(key)

    override fun getLong(key: String, defaultValue: Long) = sharedPreferences.getLong(key, defaultValue)

    /**
     * Each put opens its own editor and applies it asynchronously. A null value removes the key,
     * as SharedPreferences defines for putString.
     */
    override fun putString(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    override fun getString(key: String, defaultValue: String?): String? = sharedPreferences.getString(key, defaultValue)

    /**
     * With a null default, a missing key yields null, which ClientConfig turns into its fallback.
     */
    fun getString(key: String): String? = getString(key, null)
}
