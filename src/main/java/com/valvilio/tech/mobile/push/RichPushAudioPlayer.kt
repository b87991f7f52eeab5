/*
 * Plays audio from a URL inside a rich push notification and keeps the notification's expanded
 * view in step with playback: a play or pause icon, elapsed and total time, and a progress bar.
 * updateContentView first builds the banner and extended RemoteViews from an AudioContentParam.
 * playAudio starts the player and posts progressUpdater, which re-renders the notification once a
 * second on the main looper while audio plays. pauseAudio and the completion listener re-render
 * with the play icon and cancel the updates. releaseAudioPlayer frees the player and drops both
 * views; updateProgressbar also calls it once the notification is no longer active.
 */
package com.valvilio.tech.mobile.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews

import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam
import com.valvilio.tech.mobile.push.model.richcomponent.Media
import com.valvilio.tech.mobile.sdkutils.ContextExtension.isDarkMode
import com.valvilio.tech.mobile.sdkutils.StringExtension.getColorValue

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class RichPushAudioPlayer {
    companion object {
        private const val BUTTON_TITLE_PLAY = "Play"
        private const val BUTTON_TITLE_PAUSE = "Pause"
        /**
         * Serves two purposes: the repost interval of progressUpdater, and the offset added to the
         * position shown on the progress bar, so the bar runs one tick ahead of the player.
         */
        private const val DELAY_MILLIS = 1000
    }

    /**
     * Collapsed banner view. updateBannerContentView sets it, releaseAudioPlayer clears it, and
     * every re-render passes it to makeNotificationBuilder.
     */
    var audioContentView: RemoteViews? = null
        private set
    var audioBigContentView: RemoteViews? = null
        private set
    private val context: Context
    private val notificationId: String
    private val localIntent: Intent
    private val log = PushLogger(RichPushAudioPlayer::class.java.simpleName)
    private var mediaPlayer: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both values are in milliseconds as reported by MediaPlayer. They stay 0 until
     * updateProgressbar runs while audio is playing, and the completion listener resets
     * currentPosition to 0.
     */
    private var audioDuration = 0
    private var currentPosition = 0
    /**
     * Set by the completion listener and cleared by updateContentView. While true,
     * buildNotification shows the raw position on the bar without the one-tick offset.
     */
    private var isComplete = false
    private var builder: RichPushNotificationBuilder.Builder
    private var channelId: String? = null
    private var timestamp: Long = 0
    private var smallIconId = 0

    /**
     * Each tick re-renders through updateProgressbar. A tick can release the player when the
     * notification is gone, which nulls mediaPlayer and ends the loop.
     */
    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            updateProgressbar()
            // Reposts itself every DELAY_MILLIS on the main looper until the callback or messages
            // are removed from the handler, or the player was released by the update.
            if (mediaPlayer != null) handler.postDelayed(this, DELAY_MILLIS.toLong())
        }
    }

    /**
     * Creates its own builder and starts preparing the URL asynchronously, so the player may still
     * be preparing when the constructor returns.
     */
    constructor(
        context: Context,
        notificationId: String,
        intent: Intent,
        channelId: String?,
        smallIconId: Int,
        url: String?,
        timestamp: Long
    ) {
        this.context = context
        this.notificationId = notificationId
        this.builder = RichPushNotificationBuilder.builder(context)
        this.channelId = channelId
        this.smallIconId = smallIconId
        this.localIntent = intent
        this.timestamp = timestamp
        initMediaPlayer(url)
    }

    /**
     * A null url leaves mediaPlayer null. pause and play calls on the player then do nothing,
     * although playAudio still renders the notification.
     */
    private fun initMediaPlayer(url: String?) {
        url?.let {
            mediaPlayer = MediaPlayer()
            try {
                mediaPlayer?.setDataSource(url)
                // prepareAsync returns at once. If setDataSource throws, the error goes to the log
                // and to PushManager.errorCallback, and the MediaPlayer object stays assigned.
                mediaPlayer?.prepareAsync()
                // When playback ends, position resets to 0 and pending ticks are cancelled. The
                // notification is rebuilt with the play icon and an "AudioPlay" action, so a tap
                // can start the audio again and the start text reads 00:00.
                mediaPlayer?.setOnCompletionListener {
                    currentPosition = 0
                    isComplete = true
                    handler.removeCallbacksAndMessages(null)
                    buildNotification(BUTTON_TITLE_PLAY, "AudioPlay" + this.notificationId)
                }
            } catch (exception: IOException) {
                log.error(exception, "Failed to initialize media player")
                PushManager.errorCallback?.invoke(PushManager.PnpException("Failed to initialize media player", exception))
            } catch (exception: IllegalArgumentException) {
                log.error(exception, "Failed to set data source")
                PushManager.errorCallback?.invoke(PushManager.PnpException("Failed to set data source", exception))
            }
        }
    }

    /**
     * Renders nothing when channelId is null. Any title equal to "Play", ignoring case, selects
     * the play icon; every other title selects the pause icon. Example: position 4200 and duration
     * 30000 give the start text "00:04", the end text "00:30", and a bar at 5200 of 30000.
     */
    private fun buildNotification(title: String, action: String) {
        channelId?.let {
            builder.setMediaController(
                audioBigContentView,
                R.id.playback,
                when {
                    title.equals(BUTTON_TITLE_PLAY, ignoreCase = true) -> R.drawable.push_icon_play
                    else -> R.drawable.push_icon_pause
                }
            )
                .setContentTitle(
                    audioBigContentView, R.id.progress_start_text,
                    when {
                        // Caps the elapsed text at the total duration, so the elapsed time never
                        // reads past the end.
                        currentPosition < audioDuration -> getTimeString(
                            currentPosition.toLong()
                        )
                        else -> getTimeString(audioDuration.toLong())
                    }
                )
                .setContentTitle(audioBigContentView, R.id.progress_end_text, getTimeString(audioDuration.toLong()))
                .updateProgress(
                    audioBigContentView, R.id.progressbar, audioDuration, when {
                        // After completion the bar shows the reset position of 0 rather than 1000.
                        isComplete -> currentPosition
                        else -> currentPosition + DELAY_MILLIS
                    }
                )
                .setBroadcastPendingIntent(null, action, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                .setAction(audioBigContentView, R.id.playback)
                .createMutedNotificationChannel(it)
                .setTimeStamp(timestamp)
                .makeNotificationBuilder(audioContentView, audioBigContentView, it, smallIconId)
                .setNotificationId(RichPushComponentUtil.getNotificationId(notificationId))
                .build()
                .buildNotifWithDeleteIntent()
        }
    }

    /**
     * Treats the milliseconds as an instant after the epoch in GMT+0, so the local time zone
     * cannot shift the minutes. 65000 gives "01:05". "mm" is the minute within an hour, so 3725000
     * (1h 2m 5s) gives "02:05".
     */
    private fun getTimeString(milliseconds: Long): String {
        val dateFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+0")
        return dateFormat.format(Date(milliseconds))
    }

    /**
     * Takes an existing player and builder and does not call initMediaPlayer, so no completion
     * listener is attached here. smallIconId keeps its default of 0.
     */
    constructor(
        context: Context,
        mediaPlayer: MediaPlayer?,
        builder: RichPushNotificationBuilder.Builder,
        notificationId: String,
        intent: Intent,
        channelId: String?,
        timestamp: Long
    ) {
        this.context = context
        this.mediaPlayer = mediaPlayer
        this.builder = builder
        this.notificationId = notificationId
        this.localIntent = intent
        this.channelId = channelId
        this.timestamp = timestamp
    }

    /**
     * Does nothing when the banner is absent. Otherwise it builds a fresh view from the banner's
     * template and looks up the image under the cache key "banner" plus notificationId.
     */
    private fun updateBannerContentView(audioContentParam: AudioContentParam) {
        audioContentParam.banner?.let { banner ->
            // Create audio content view for banner.
            audioContentView = RemoteViews(
                    context.packageName,
                    RichPushComponentUtil.getTemplateLayout(banner.id))
            // Update image.
            updateImageComponent(
                    audioContentParam.banner?.media01,
                    audioContentView,
                    BitmapCacheManager.getBitmapFromMemoryCache("banner" + notificationId))
            // Update text.
            RichPushComponentUtil.setTextProperty(
                    context, audioContentView, audioContentParam.banner?.text01,
                    R.id.text_01, R.id.text_container_01)
            // Click handling below is only wired when messageData is present; without it the
            // banner has no tap actions.
            RichPushComponentUtil.setTextProperty(
                    context, audioContentView, audioContentParam.banner?.text02,
                    R.id.text_02, R.id.text_container_02)

            // Handle banner container click.
            audioContentParam.messageData?.let { messageData ->
                RichPushComponentUtil.setRichPushOpenCountEvent(
                        context,
                        RichPushComponentUtil.getNotificationId(notificationId),
                        audioContentView,
                        "banner_containerlaunch_app",
                        R.id.main_container,
                        messageData)

                // Handle media click.
                audioContentParam.banner?.media01?.let { media01 ->
                    audioContentView?.setOnClickPendingIntent(
                            R.id.media_01, RichPushComponentUtil.getMediaPendingIntent(
                            context, RichPushComponentUtil.getNotificationId(notificationId),
                            messageData, media01))
                }
            }
        }
    }

    /**
     * The layout depends on both the extended id and the media type. The media controller is shown
     * so that buildNotification can drive the playback icon, the times and the bar in this view.
     */
    private fun updateExtendedContentView(audioContentParam: AudioContentParam) {
        audioContentParam.extended?.let { extended ->
            // Create audio content view for extended.
            val media01 = extended.media01
            audioBigContentView = RemoteViews(
                    context.packageName,
                    RichPushComponentUtil.getTemplateLayout(extended.id, media01?.type))

            // Show the media controller.
            audioBigContentView?.setViewVisibility(R.id.media_controller, View.VISIBLE)
            // Update image.
            updateImageComponent(
                    audioContentParam.extended?.media01,
                    audioBigContentView,
                    BitmapCacheManager.getBitmapFromMemoryCache("extended" + notificationId))
            // Update text.
            RichPushComponentUtil.setTextProperty(
                    context, audioBigContentView, audioContentParam.extended?.text01,
                    R.id.text_01, R.id.text_container_01)
            RichPushComponentUtil.setTextProperty(
                    context, audioBigContentView, audioContentParam.extended?.text02,
                    R.id.text_02, R.id.text_container_02)

            // Handle buttons click.
            audioBigContentView?.let {
                // Button actions and the media click both need messageData and are skipped without
                // it.
                audioContentParam.messageData?.let { messageData ->
                    RichPushComponentUtil.setButtonAction(
                        context, it, audioContentParam.extended, messageData,
                        RichPushComponentUtil.getNotificationId(notificationId)
                    )
                    // Handle media click.
                    audioContentParam.extended?.media01?.let { extMedia01 ->
                        audioBigContentView?.setOnClickPendingIntent(
                            R.id.image_media_01, RichPushComponentUtil.getMediaPendingIntent(
                                context,
                                RichPushComponentUtil.getNotificationId(notificationId),
                                messageData,
                                extMedia01
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * A null media leaves the view untouched, with no background and no alternative text.
     */
    private fun updateImageComponent(media: Media?, contentView: RemoteViews?, bitmap: Bitmap?) {
        if (media == null) return
        // Pick the background color, preferring the dark mode one in dark mode.
        var background = if (context.isDarkMode && !media.backgroundDarkMode.isNullOrEmpty()) {
            media.backgroundDarkMode
        } else if (!media.background.isNullOrEmpty()) {
            media.background
        } else {
            null
        }

        // Update image.
        contentView?.let {
            // Update media background color.
            background?.let {
                contentView.setInt(
                        R.id.media_01, "setBackgroundColor", it.getColorValue())
            }
            // If the bitmap is missing from the memory cache, the alternative text is shown in
            // place of the image.
            if (bitmap == null) {
                RichPushComponentUtil.displayAlternativeText(contentView, true)
                RichPushComponentUtil.setAlternativeTextProperty(
                        context, contentView, media, R.id.image_loading_fail_text)
            } else {
                contentView.setImageViewBitmap(R.id.image_media_01, bitmap)
            }
        }
    }

    private fun updateProgressbar() {
        // This local holds the numeric id and shadows the String field for the rest of the method.
        var notificationId = RichPushComponentUtil.getNotificationId(notificationId)
        // Stop handler from updating progress bar when notification is cleared.
        if (!RichPushComponentUtil.isNotificationActive(context, notificationId)) {
            releaseAudioPlayer()
            return
        }
        // Re-renders only while audio is playing, reading fresh position and duration values on
        // each tick. When paused or stopped, a tick changes nothing.
        if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
            mediaPlayer?.currentPosition?.let { currentPosition = it }
            mediaPlayer?.duration?.let { audioDuration = it }
            channelId?.let {
                builder.setMediaController(
                    audioBigContentView,
                    R.id.playback,
                    R.drawable.push_icon_pause
                )
                    .setContentTitle(
                        audioBigContentView, R.id.progress_start_text,
                        when {
                            currentPosition < audioDuration -> getTimeString(
                                currentPosition.toLong()
                            )
                            else -> getTimeString(audioDuration.toLong())
                        }
                    )
                    .setContentTitle(audioBigContentView, R.id.progress_end_text, getTimeString(audioDuration.toLong()))
                    .updateProgress(
                        audioBigContentView, R.id.progressbar, audioDuration,
                        currentPosition + DELAY_MILLIS
                    )
                    .createMutedNotificationChannel(channelId)
                    .setTimeStamp(timestamp)
                    .makeNotificationBuilder(audioContentView, audioBigContentView, it, smallIconId)
                    .setNotificationId(notificationId)
                    .build()
                    .buildNotifWithDeleteIntent()
            }
        }
    }

    /**
     * Re-renders only if audio was playing, but always clears every callback and message on the
     * handler, so ticks stop even when already paused.
     */
    fun pauseAudio() {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
            buildNotification(BUTTON_TITLE_PLAY, "AudioPlay" + notificationId)
        }
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Records an open-count event on each call. It then renders the pause icon with an
     * "AudioPause" action and posts the first tick to the main looper right away.
     */
    fun playAudio() {
        mediaPlayer?.start()
        RichPushComponentUtil.trackPushOpenCountEvent(context, localIntent, notificationId)
        buildNotification(BUTTON_TITLE_PAUSE, "AudioPause" + notificationId)
        handler.post(progressUpdater)
    }

    /**
     * After this call, later renders pass null views, and progressUpdater no longer reposts
     * because mediaPlayer is null.
     */
    fun releaseAudioPlayer() {
        mediaPlayer?.let {
            mediaPlayer?.release()
            mediaPlayer = null
        }
        audioContentView = null
        audioBigContentView = null
        handler.removeCallbacks(progressUpdater)
    }

    /**
     * Resets isComplete so the progress offset applies again, then rebuilds both views. Call it
     * before the first render so the notification has content.
     */
    internal fun updateContentView(audioContentParam: AudioContentParam) {
        isComplete = false
        updateBannerContentView(audioContentParam)
        updateExtendedContentView(audioContentParam)
    }
}
