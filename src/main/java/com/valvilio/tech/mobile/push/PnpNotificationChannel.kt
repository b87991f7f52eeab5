/*
 * Registers Android notification channels on API 26 and later, and picks the channel id a push
 * message should use. Construction makes sure the fallback channel exists, then walks the app's
 * manifest meta-data. Each key containing "push.channel" points to a string array resource, and
 * that array's entries are parsed into a NotificationChannelParam and registered.
 * createPnpNotificationChannel only looks channels up: a message's "_channelId" is used when a
 * channel with that id already exists, and otherwise the fallback id is returned. The failures
 * this class catches go to PushManager.errorCallback and the log.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.valvilio.tech.mobile.push.PushManager.PnpException
import com.valvilio.tech.mobile.push.model.NotificationChannelParam
import com.valvilio.tech.mobile.sdkutils.StringExtension

/**
 * Creates PnpNotificationChannel for the notification message.
 *
 * @param context for NotificationChannel.
 */
class PnpNotificationChannel(context: Context) {
    /**
     * Shared by every channel lookup and creation below, so all of them go to the same system
     * service.
     */
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val log: PushLogger = PushLogger(PnpNotificationChannel::class.java.simpleName)

    /**
     * Creates a fallback notification channel.
     * And further reads manifest metadata for channel configurations.
     */
    init {
        // Notification channels exist only from Android O, so on older devices construction does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The fallback channel is created only once, but the manifest channels below are
            // registered again on every construction.
            if (!doesChannelExists(FALLBACK_CHANNEL_ID)) {
                createFallbackChannel()
            }
            // Runs after the fallback channel exists, so an error in the manifest entries still
            // leaves a channel to fall back to.
            createManifestMetaDataChannels(context)
        }
    }

    /**
     * Creates a fallback channel.
     */
    private fun createFallbackChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val fallbackChannel = NotificationChannel(
                FALLBACK_CHANNEL_ID,
                FALLBACK_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )

            // An IllegalStateException here is reported and logged rather than thrown, so
            // construction still goes on to the manifest channels.
            try {
                notificationManager.createNotificationChannel(fallbackChannel)
            } catch (e: IllegalStateException) {
                PushManager.errorCallback?.invoke(
                    PnpException(
                        "Failed to create the fallback channel",
                        e
                    )
                )
                log.error(e, "Failed to create the fallback channel")
            }
        }
    }

    /**
     * Fetches metadata from the manifest for channel configuration.
     *
     * @param context for package manager.
     */
    private fun createManifestMetaDataChannels(context: Context) {
        // This buffer is reused for every matching meta-data key and is emptied after each one.
        val channelParameters: MutableList<String> = ArrayList()
        try {
            getMetaData(context)?.let {
                for (key in it.keySet().toTypedArray()) {
                    // This is a substring match, so any key that contains "push.channel" anywhere
                    // is treated as a channel definition.
                    if (key.contains("push.channel")) {
                        // The meta-data value is read as an int resource id of a string array, and
                        // each entry of that array is one channel property.
                        for (param in context.resources.getStringArray(it.getInt(key))) {
                            // Only the text after the first ':' is kept, so "id:news" gives
                            // "news". An entry with no ':' gives indexOf -1, so the whole entry is
                            // kept.
                            val propertyValue = param.substring(
                                param.indexOf(':') + 1
                            )
                            channelParameters.add(propertyValue)
                        }
                        // A non-numeric number field throws NumberFormatException, which is an
                        // IllegalArgumentException. Fewer than ten entries throw
                        // IndexOutOfBoundsException. Either way only this one channel is skipped,
                        // and the loop moves on to the next key.
                        try {
                            createSingleChannel(
                                getNotificationChannelParam(
                                    channelParameters
                                )
                            )
                        } catch (e: IllegalArgumentException) {
                            PushManager.errorCallback?.invoke(
                                PnpException(
                                    "Failed to get channel param",
                                    e
                                )
                            )
                            log.error(e, "Failed to get channel param")
                        } catch (e: IndexOutOfBoundsException) {
                            PushManager.errorCallback?.invoke(
                                PnpException(
                                    "Failed to get channel param",
                                    e
                                )
                            )
                            log.error(e, "Failed to get channel param")
                        }
                        // Without this, the next key's entries would be appended after this key's
                        // entries, and indices 0 to 9 would still read the old values.
                        channelParameters.clear()
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            PushManager.errorCallback?.invoke(
                PnpException(
                    "Failed to fetch channel properties",
                    e
                )
            )
            log.error(e, "Failed to fetch channel properties")
        }
    }

    /**
     * Creates a notification channel with the channel param object.
     *
     * @param channelParam to create a notification channel.
     */
    private fun createSingleChannel(channelParam: NotificationChannelParam) {
        // A channel with a blank id or name is skipped silently.
        if (channelParam.id.isEmpty() || channelParam.name.isEmpty()) {
            return
        }

        // These attributes are used only when a sound is set.
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelParam.id,
                channelParam.name,
                NotificationManager.IMPORTANCE_DEFAULT
            )

            notificationChannel.apply {
                this.enableLights(channelParam.canLights())
                this.lightColor = channelParam.lightColor
                this.enableVibration(channelParam.canVibrate())
                this.vibrationPattern = stringToLongArray(channelParam.vibrationPattern)
                this.setShowBadge(channelParam.canShowBadge())
                // This replaces the IMPORTANCE_DEFAULT passed to the constructor with the
                // configured value.
                this.importance = channelParam.importance
                if (channelParam.sound != null) {
                    this.setSound(channelParam.sound, audioAttributes)
                }
            }

            // setAllowBubbles exists only from Android Q, so older devices keep the default bubble
            // setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notificationChannel.setAllowBubbles(channelParam.canBubble())
            }

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Validates the existing notification channel.
     *
     * @return boolean if the notification channel exists.
     */
    private fun doesChannelExists(id: String): Boolean {
        // getNotificationChannel needs API 26. Every caller either checks the version first or
        // runs only after such a check.
        return notificationManager.getNotificationChannel(id) != null
    }

    private fun getMetaData(context: Context): Bundle? {
        // On Android 13 and later the flags overload is used, and the int-flag overload is
        // deprecated there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager
                    .ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            ).metaData
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData
        }
    }

    /**
     * Gets notification channel param provided in manifest metadata.
     *
     * @param propertyList from manifest metadata.
     * @return notification channel param object.
     */
    private fun getNotificationChannelParam(propertyList: List<String>): NotificationChannelParam {
        // Positions are fixed. Index 2 is parsed as an int. Indices 3, 4, 5 and 7 become booleans,
        // true only when the value is greater than 0. Index 6 goes through getColorValue. The last
        // index becomes a Uri, or null when it is empty.
        return NotificationChannelParam(
            propertyList[0],
            propertyList[1],
            propertyList[2].toInt(),
            propertyList[3].toInt() > 0,
            propertyList[4].toInt() > 0,
            propertyList[5].toInt() > 0,
            StringExtension.getColorValue(propertyList[6]),
            propertyList[7].toInt() > 0,
            propertyList[8],
            if (propertyList[9].isNotEmpty()) Uri.parse(propertyList[9]) else null
        )
    }

    /**
     * Converts string data to long array.
     *
     * @param data for pattern conversion.
     * @return an array of long vibration pattern data.
     */
    private fun stringToLongArray(data: String): LongArray {
        if (data.isEmpty()) {
            return LongArray(0)
        }
        // Whitespace is removed before splitting, so "0, 250, 250" becomes [0, 250, 250]. An empty
        // item, as in "0,,250", throws NumberFormatException.
        val regex = "\\s+".toRegex()
        val result = regex.replace(data, "").split(",")
            .toTypedArray()
        val longArray = LongArray(result.size)
        for (i in result.indices) {
            longArray[i] = result[i].toLong()
        }
        return longArray
    }

    /**
     * Creates PnpNotificationChannel for the notification message.
     *
     * @param messageData Data of the notification message.
     */
    fun createPnpNotificationChannel(messageData: Map<String, String>?): String {
        // A missing data map and every failed check below all return the fallback id, so callers
        // always get a channel id.
        if (messageData == null) {
            return FALLBACK_CHANNEL_ID
        }

        val id = messageData["_channelId"]
        // The id is returned only if that channel already exists. For example, "_channelId" =
        // "promo" with no "promo" channel gives "FallbackChannelId". The version check comes
        // before doesChannelExists, so it short-circuits on older devices.
        if (id == null || id.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            !doesChannelExists(id)
        ) {
            return FALLBACK_CHANNEL_ID
        }

        return id
    }

    companion object {
        /**
         * The fallback channel is registered under this id, with the name "Default" and default
         * importance.
         */
        private const val FALLBACK_CHANNEL_ID = "FallbackChannelId"
        private const val FALLBACK_CHANNEL_NAME = "Default"
    }
}
