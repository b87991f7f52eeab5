/*
 * Keeps one JSON string per service name in the "r10.id.service" preferences file. setContext must
 * be called first: until then the table stays null, load returns null and save does nothing.
 */
package r10.one.auth

import android.content.Context
import android.content.SharedPreferences

internal class IdServiceStore {
    private var context: Context? = null

    private var cachedTable: SharedPreferences? = null

    private fun getTable(): SharedPreferences? {
        if (cachedTable == null) {
            context ?.let {
                // The file is opened once, on first use, and reused afterwards.
                cachedTable = it.getSharedPreferences("r10.id.service",
                  Context.MODE_PRIVATE)
            }
        }
        return cachedTable
    }

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    fun load(service: String): String? {
        return getTable()?.run {
            this.getString(service, null)
        }
    }

    fun save(service: String, json: String?) {
        getTable()?.edit()?.apply {
            putString(service, json)
            apply()
        }
    }
}
