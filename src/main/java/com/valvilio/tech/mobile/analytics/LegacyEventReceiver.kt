/*
 * Turns broadcasts carrying an event name and optional serializable data into tracked Events;
 * start() registers this receiver for a single action through Util.registerBroadcastReceiver.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * The Analytics Event handler.
 */
@Deprecated("Support for LocalBroadcastManager will be removed. " +
        "Apps should use {@link Event} instead")
internal class LegacyEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val eventName = intent.getStringExtra("event-name")
        val obj = intent.getSerializableExtra("event-data")

        // Data stays null unless the extra is a Map; the cast is unchecked, so keys and values are
        // not checked to be strings here.
        var data: Map<String, String?>? = null
        try {
            @Suppress("UNCHECKED_CAST")
            if (obj is Map<*, *>) data = obj as Map<String, String?>
        } catch (ex: ClassCastException) {
            val log = AnalyticsLogger()
            log.debug(ex, "Failed to map data")
        }

        // A missing or empty event name tracks nothing.
        if (eventName?.isNotEmpty() == true) {
            val e = Event(eventName, data)
            e.track()
        }
    }

    fun start(ctx: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION)
        Util.registerBroadcastReceiver(ctx, this, intentFilter)
    }

    companion object {
        private const val ACTION = "jp.co.rakuten.sdtd.analytics.ExternalEvent"
    }
}
