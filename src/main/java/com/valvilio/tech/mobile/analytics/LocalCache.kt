/*
 * Keeps user login state in a private SharedPreferences file, reached through one lazily created
 * instance. Reads go through the getters; writes go through an Editor from edit(), whose put calls
 * chain and change nothing until apply().
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.SharedPreferences

internal class LocalCache private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(
            "com.valvilio.esd.sdk.analytics.externalInformation", Context.MODE_PRIVATE
        )

    internal fun edit() = Editor(prefs.edit())

    /**
     * Falls back to the broadcasted user id when the user id is missing or empty, then maps an
     * empty result to null; for example userId "" and broadcastedUserId "abc" give "abc", and both
     * empty give null.
     */
    fun getUserId(): String? = prefs.getString(Key.USER_ID, "").run {
        if (isNullOrEmpty()) {
            prefs.getString(Key.BROADCASTED_USER_ID, "")
        } else this
    }.run {
        if (isNullOrEmpty()) null else this
    }

    fun getLoginMethod(): String? = prefs.getString(Key.LOGIN_METHOD, null)

    fun getLogoutMethod(): String? = prefs.getString(Key.LOGOUT_METHOD, null)

    fun getEasyId(): String? = prefs.getString(Key.EASY_ID, null)

    fun isLoggedIn(): Boolean = prefs.getBoolean(Key.IS_LOGGED_IN, false)

    private object Key {
        const val USER_ID = "userId"
        const val LOGIN_METHOD = "loginMethod"
        const val LOGOUT_METHOD = "logoutMethod"
        const val EASY_ID = "easyId"
        const val BROADCASTED_USER_ID = "broadcastedUserId"
        const val IS_LOGGED_IN = "isLoggedIn"
    }

    internal class Editor(private val editor: SharedPreferences.Editor) {
        fun putUserId(value: String?): Editor = apply { editor.putString(Key.USER_ID, value) }

        fun putLoginMethod(value: String?): Editor =
            apply { editor.putString(Key.LOGIN_METHOD, value) }

        fun putLogoutMethod(value: String?): Editor =
            apply { editor.putString(Key.LOGOUT_METHOD, value) }

        fun putEasyId(value: String?): Editor = apply { editor.putString(Key.EASY_ID, value) }

        fun putBroadcastedUserId(value: String?): Editor =
            apply { editor.putString(Key.BROADCASTED_USER_ID, value) }

        fun putLoggedIn(value: Boolean): Editor = apply { editor.putBoolean(Key.IS_LOGGED_IN, value) }

        /**
         * Removes all six keys; like the puts, this takes effect only on apply().
         */
        fun clear(): Editor = apply {
            editor.remove(Key.IS_LOGGED_IN)
                    .remove(Key.USER_ID)
                    .remove(Key.BROADCASTED_USER_ID)
                    .remove(Key.LOGIN_METHOD)
                    .remove(Key.LOGOUT_METHOD)
                    .remove(Key.EASY_ID)
        }

        fun apply() {
            editor.apply()
        }
    }

    companion object {
        internal var instance: LocalCache? = null

        /**
         * The context of the first call creates the instance, and later contexts are ignored while
         * instance is set; setting instance to null makes the next call build a new one.
         */
        fun getInstance(ctx: Context): LocalCache {
            if (instance == null) instance = LocalCache(ctx)
            return instance as LocalCache
        }
    }
}
