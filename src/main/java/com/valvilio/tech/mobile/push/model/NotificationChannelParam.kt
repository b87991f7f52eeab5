/*
 * Immutable channel settings, each field taken from one entry of the manifest array.
 */
package com.valvilio.tech.mobile.push.model

import android.net.Uri

/**
 * One notification channel read from a manifest "push.channel" string array.
 */
internal data class NotificationChannelParam(
    val id: String,
    val name: String,
    val importance: Int,
    private val lights: Boolean,
    private val vibrate: Boolean,
    private val showBadge: Boolean,
    val lightColor: Int,
    private val bubble: Boolean,
    val vibrationPattern: String,
    val sound: Uri?
) {
    /**
     * The boolean flags are private and are read only through these can functions, e.g.
     * canVibrate(), not as properties.
     */
    fun canLights() = lights
    fun canVibrate() = vibrate
    fun canShowBadge() = showBadge
    fun canBubble() = bubble
}
