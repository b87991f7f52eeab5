/*
 * Listens on the in-process LocalBroadcastManager for two actions and mirrors them into
 * GeoUserCache. One action sets the broadcast user id from the "easyid" extra, and the other
 * clears it. Nothing arrives until start has registered the receiver.
 */
package com.valvilio.geosdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valvilio.geosdk.util.GeoUserCache

/**
 * Takes the user id that the other SDKs broadcast (in this process) into the SDK's user cache, and
 * clears it when they broadcast a logout.
 */
internal class UserSdkEventReceiver(private val cache: GeoUserCache) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        when (intent.action) {
            // A missing extra gives null, which stores exactly what a logout stores.
            EASY_ID -> cache.edit().putBroadcastedUserId(intent.getStringExtra("easyid")).apply()
            APP_LOGOUT -> cache.edit().putBroadcastedUserId(null).apply()
        }
    }

    fun start(context: Context) {
        val filter = IntentFilter()
        filter.addAction(EASY_ID)
        filter.addAction(APP_LOGOUT)
        // Registered only with the local manager, so system-wide broadcasts of these actions never
        // reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter)
    }

    companion object {
        private const val EASY_ID = "com.valvilio.esd.sdk.events.user.easyid"
        private const val APP_LOGOUT = "com.valvilio.esd.sdk.events.user.logout"
    }
}
