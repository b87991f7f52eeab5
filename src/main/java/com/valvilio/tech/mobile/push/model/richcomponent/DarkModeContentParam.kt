/*
 * Holds a dark-mode notification's inputs; previousMode and timestamp are required, while ids and
 * message data may be null.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

internal data class DarkModeContentParam(val notificationId: Int?,
                                         val iconId: Int?,
                                         val previousMode: Boolean,
                                         val messageData: Map<String, String>?,
                                         val timestamp: Long)
