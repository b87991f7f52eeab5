/*
 * Carries the inputs for an audio-content notification as one immutable internal value object.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

/**
 * Only timestamp is non-null; ids, channel, url, banner, extended and message data may all be
 * absent.
 */
internal data class AudioContentParam(val notificationId: Int?,
                                      val iconId: Int?,
                                      val channelId: String?,
                                      val url: String?,
                                      val banner: Banner?,
                                      val extended: Extended?,
                                      val messageData: Map<String, String>?,
                                      val timestamp: Long)
