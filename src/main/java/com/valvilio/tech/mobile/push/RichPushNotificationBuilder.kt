/*
 * Builds and posts rich push notifications whose custom RemoteViews route taps and dismissals to
 * RichPushAudioReceiver. Builder collects the id, timestamp, a broadcast PendingIntent and a
 * NotificationCompat.Builder through chained calls, and build hands them to
 * RichPushNotificationBuilder, which posts with or without a delete intent. Order matters:
 * setTimeStamp must come before makeNotificationBuilder, which reads the timestamp, and
 * setBroadcastPendingIntent before setAction, which attaches whichever PendingIntent is held at
 * that moment.
 */
package com.valvilio.tech.mobile.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RemoteViews
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import java.security.SecureRandom

/**
 * Wrapper class that helps to set properties of NotificationBuilder.
 *
 */
@Keep
class RichPushNotificationBuilder(
    private val context: Context,
    private val notificationId: Int,
    private val notificationBuilder: NotificationCompat.Builder?
) {
    companion object {
        fun builder(context: Context): Builder = Builder(context)
    }

    fun buildNotif() {
        RichPushComponentUtil.getNotificationManager(context)
            .notify(notificationId, notificationBuilder?.build())
    }

    /**
     * The action embeds the id, e.g. "DeleteNotification7", which the receiver strips to find the
     * state to clear. Request code 0 is shared, but PendingIntents whose actions differ are
     * distinct, so each id gets its own; FLAG_UPDATE_CURRENT refreshes an existing one.
     */
    private fun createDeleteIntent(notificationId: Int): PendingIntent {
        val deleteIntent = Intent(context, RichPushAudioReceiver::class.java)
        deleteIntent.also { rpuIntent ->
            rpuIntent.action = RichPushAudioReceiver.ACTION_DELETE_NOTIFICATION + notificationId
            return PendingIntent.getBroadcast(
                context,
                0,
                rpuIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Unlike buildNotif, this registers the delete intent, so dismissing the notification clears
     * its audio player and cached state in the receiver.
     */
    fun buildNotifWithDeleteIntent() {
        RichPushComponentUtil.getNotificationManager(context)
            .notify(notificationId,
                notificationBuilder?.setDeleteIntent(createDeleteIntent(notificationId))?.build())
    }

    @Keep
    class Builder(private val context: Context) {
        private var notificationId: Int = 0
        private var timestamp: Long = 0
        private var pendingIntent: PendingIntent? = null
        private var notificationBuilder: NotificationCompat.Builder? = null

        fun setNotificationId(notificationId: Int): Builder {
            this.notificationId = notificationId
            return this
        }

        fun setTimeStamp(timestamp: Long): Builder {
            this.timestamp = timestamp
            return this
        }

        /**
         * Request code 0 is used here too, so a later call with the same action reuses the earlier
         * PendingIntent, replacing its extras when FLAG_UPDATE_CURRENT is among the flags passed.
         */
        fun setBroadcastPendingIntent(
            msgBundle: Bundle?,
            actionName: String?,
            pendingIntentFlag: Int
        ): Builder {
            val rpuIntent = Intent(context, RichPushAudioReceiver::class.java)
            rpuIntent.also {
                it.action = actionName
                msgBundle?.also { bundle ->
                    it.putExtras(bundle)
                }
                pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    rpuIntent,
                    pendingIntentFlag
                )
            }
            return this
        }

        fun setContentTitle(remoteViews: RemoteViews?, id: Int, value: String?): Builder {
            remoteViews?.setTextViewText(id, value)
            return this
        }

        fun setMediaController(remoteViews: RemoteViews?, id: Int, value: Int): Builder {
            remoteViews?.setImageViewResource(id, value)
            return this
        }

        /**
         * Does nothing until setBroadcastPendingIntent has run; calling it again between several
         * setAction calls gives each view the intent held at that time.
         */
        fun setAction(remoteViews: RemoteViews?, id: Int): Builder {
            pendingIntent?.also { remoteViews?.setOnClickPendingIntent(id, it) }
            return this
        }

        /**
         * A bitmap goes into image_media_01 and displayAlternativeText is called with false; a
         * null bitmap sets no image and calls it with true.
         */
        fun updateImageContent(remoteViews: RemoteViews?, bitmap: Bitmap?): Builder {
            if (remoteViews == null) return this
            bitmap?.also {
                remoteViews.setImageViewBitmap(
                    R.id.image_media_01,
                    it
                )
                RichPushComponentUtil.displayAlternativeText(remoteViews, false)
            } ?: kotlin.run {
                RichPushComponentUtil.displayAlternativeText(remoteViews, true)
            }
            return this
        }

        fun updateProgress(
            remoteViews: RemoteViews?,
            progressBarID: Int,
            max: Int,
            progress: Int
        ): Builder {
            remoteViews?.setProgressBar(progressBarID, max, progress, false)
            return this
        }

        fun createMutedNotificationChannel(channelId: String?): Builder {
            RichPushComponentUtil.createMutedNotificationChannel(context, channelId)
            return this
        }

        /**
         * A smallIconId of -1 selects the default push icon. The decorated custom view style keeps
         * the system header around the custom views, and auto-cancel removes the notification when
         * it is tapped.
         */
        fun makeNotificationBuilder(
            contentView: RemoteViews?,
            bigContentView: RemoteViews?,
            channelId: String,
            smallIconId: Int,
            contentTitle: String? = null
        ): Builder {
            notificationBuilder = NotificationCompat.Builder(context, channelId)
                .also {
                    it.setSmallIcon(
                        if (smallIconId == -1) R.drawable.push_notification_small_icon else smallIconId
                    )
                    it.setCustomContentView(contentView)
                    it.setCustomBigContentView(bigContentView)
                    it.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    it.setGroup(SecureRandom().toString())
                    it.setAutoCancel(true)
                    it.setWhen(timestamp)
                    it.setContentTitle(contentTitle)
                }
            return this
        }

        /**
         * Lighter variant with only an expanded view, the default icon and no timestamp; a null
         * channelId leaves notificationBuilder null.
         */
        fun makeNotificationBuilder(
            bigContentViews: RemoteViews?,
            channelId: String?
        ): Builder {
            notificationBuilder = channelId?.let {
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.push_notification_small_icon)
                    .setCustomBigContentView(bigContentViews)
                    .setAutoCancel(true)
            }
            return this
        }

        fun build(): RichPushNotificationBuilder {
            return RichPushNotificationBuilder(
                context,
                notificationId,
                notificationBuilder
            )
        }
    }
}
