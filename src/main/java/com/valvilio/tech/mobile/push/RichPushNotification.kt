/*
 * Turns a push message that carries a JSON rich template into a custom Android notification with a
 * collapsed banner view and an expanded extended view. showRichPushNotification drives the flow:
 * it parses the template with Gson, builds each RemoteViews through makeContentView and
 * makeBigContentView, and fills text, image and audio components from the parsed Banner and
 * Extended objects. Images come from the bitmap cache, app resources, assets or an HTTP download,
 * and each resolved image re-posts the notification through RichPushNotificationBuilder using the
 * views held in the instance fields. Those fields are mutable shared state, so the template,
 * channel, id and views must be set before the builders and loaders that read them run.
 */
package com.valvilio.tech.mobile.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.RemoteViews

import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam
import com.valvilio.tech.mobile.push.model.richcomponent.Banner
import com.valvilio.tech.mobile.push.model.richcomponent.DarkModeContentParam
import com.valvilio.tech.mobile.push.model.richcomponent.Extended
import com.valvilio.tech.mobile.push.model.richcomponent.Media
import com.valvilio.tech.mobile.push.model.richcomponent.Template
import com.valvilio.tech.mobile.sdkutils.ContextExtension
import com.valvilio.tech.mobile.sdkutils.StringExtension

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.concurrent.Future
import kotlin.math.abs

/**
 * One instance holds the state of one notification at a time. The download callbacks in
 * setHttpImage read contentView, bigContentView, channelId and notificationId when they fire, so a
 * later showRichPushNotification call on the same instance changes what a pending download posts.
 */
@SuppressFBWarnings
internal class RichPushNotification(private val context: Context) {
    private val log: PushLogger
    /**
     * Starts with a default name, but showRichPushNotification replaces it with its argument,
     * which may be null. While it is null, setBitmapImage and the HTTP failure path post nothing.
     */
    private var channelId: String? = "FallbackChannelId"
    private var smallIconId: Int = -1
    /**
     * True when an image component asked to be preloaded; showRichPushNotification then skips its
     * immediate post and leaves posting to the image loader. The extended image's flag overwrites
     * the banner's, and a main image source that cannot be resolved resets it to false.
     */
    private var isPreloadMedia: Boolean = false
    /**
     * Raw push payload, passed on to click intents, button actions, open-count events and audio
     * parameters. A null argument to showRichPushNotification keeps the previous map.
     */
    private var messageData: Map<String, String> = HashMap()
    private var notificationId: Int = 0
    private var timestamp: Long = 0
    private var audioUrl: String? = null
    /**
     * Collapsed and expanded views last built. Every re-post reads these fields, so each stays
     * null until its own make method has returned.
     */
    private var contentView: RemoteViews? = null
    private var bigContentView: RemoteViews? = null
    private var banner: Banner? = null
    private var extended: Extended? = null

    /**
     * Kotlin runs the primary constructor and the init block first, so the time-based defaults are
     * set and then replaced by the given id and timestamp.
     */
    constructor(
        context: Context,
        notificationId: Int,
        timestamp: Long
    ) : this(context) {
        this.notificationId = notificationId
        this.timestamp = timestamp
    }

    init {
        log = PushLogger(RichPushNotification::class.java.simpleName)
        // The default id is the current epoch time in seconds, narrowed to Int, so two instances
        // created within the same second get the same id.
        notificationId = abs(System.currentTimeMillis() / 1000).toInt()
        timestamp = System.currentTimeMillis()
    }

    /**
     * Announces the id with a broadcast Intent whose action and single extra key are both
     * RICH_PUSH_ACTION, carrying the id as a string.
     */
    @SuppressFBWarnings("ANDROID_BROADCAST")
    private fun broadcastNotificationId() {
        Intent().also {
            it.action = RICH_PUSH_ACTION
            it.putExtra(RICH_PUSH_ACTION, notificationId.toString())
            it.also { context.sendBroadcast(it) }
        }
    }

    /**
     * Packs the current notification state, including audioUrl, banner and extended, into a JSON
     * AudioContentParam extra for RichPushAudioReceiver.
     */
    @SuppressLint("VisibleForTests")
    private fun createAudioPlaybackIntent() {
        val intent = Intent(context, RichPushAudioReceiver::class.java)
        intent.action = "AudioCreate"
        intent.putExtra(
            "AudioContentParam",
            Gson().toJson(
                AudioContentParam(
                    notificationId,
                    smallIconId,
                    channelId,
                    audioUrl, banner, extended, messageData, timestamp
                )
            )
        )
        // The intent is passed straight to initPlayback on a fresh receiver instance rather than
        // being sent as a broadcast.
        RichPushAudioReceiver().initPlayback(context, intent)
    }

    /**
     * Extract rich template from the message data map.
     */
    private fun getRichTemplate(messageData: Map<String, String>?): Template? {
        // A null map, a missing key, an empty value or a literal "{}" all mean there is no
        // template. Any other value goes to Gson, which throws on malformed JSON.
        if (messageData == null) return null
        val value: String? = messageData[RICH_TEMPLATE_KEY]

        return if (value.isNullOrEmpty() || value.equals("{}", ignoreCase = true)) {
            null
        } else {
            Gson().run {
                this.fromJson(value, Template::class.java)
            }
        }
    }

    /**
     * A banner is valid only when getTemplateLayout maps its id to something other than -1. The
     * return inside run leaves the whole function because run is inline; a null template or banner
     * gives false.
     */
    private fun hasValidBannerTemplate(template: Template?): Boolean {
        template?.banner?.run {
            if (RichPushComponentUtil.getTemplateLayout(this.id) != -1) {
                return true
            }
        }
        return false
    }

    /**
     * Same check as for the banner, applied to the extended part.
     */
    private fun hasValidExtendedTemplate(template: Template?): Boolean {
        template?.extended?.run {
            if (RichPushComponentUtil.getTemplateLayout(this.id) != -1) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the expanded view in a fixed order: the layout chosen from the extended id and its
     * first media type, the two text slots, the media, optional hiding of static buttons, the id
     * broadcast, and then the button actions.
     */
    private fun makeBigContentView(extended: Extended?): RemoteViews {
        val packageName = context.packageName
        val templateType = RichPushComponentUtil.getTemplateLayout(extended?.id, extended?.media01?.type)
        val customBigContentView = RemoteViews(packageName, templateType)
        extended?.text01?.run {
            RichPushComponentUtil.setTextProperty(
                context,
                customBigContentView,
                extended.text01,
                R.id.text_01, R.id.text_container_01
            )
        }
        extended?.text02?.run {
            RichPushComponentUtil.setTextProperty(
                context,
                customBigContentView,
                extended.text02,
                R.id.text_02, R.id.text_container_02
            )
        }
        // setMediaComponent reads the extended field rather than this parameter.
        // showRichPushNotification assigns that field just before calling here, so both refer to
        // the same object.
        setMediaComponent(customBigContentView)

        // With the "static" layout, the three buttons are made INVISIBLE, which hides them but
        // keeps their space. Any other value, or null, leaves them as the layout defines.
        if (extended?.buttonLayout != null && extended.buttonLayout == "static") {
            customBigContentView.run {
                setViewVisibility(R.id.button_01, View.INVISIBLE)
                setViewVisibility(R.id.button_02, View.INVISIBLE)
                setViewVisibility(R.id.button_03, View.INVISIBLE)
            }
        }
        broadcastNotificationId()
        // setButtonAction runs after the visibility changes above, and only when extended is
        // non-null.
        extended?.run {
            RichPushComponentUtil.setButtonAction(
                context,
                customBigContentView,
                this,
                messageData,
                notificationId
            )
        }

        return customBigContentView
    }

    /**
     * Builds the collapsed view from the banner id alone. Only a first media of image type is
     * rendered here; other media types are ignored in the banner.
     */
    private fun makeContentView(banner: Banner?): RemoteViews {
        val packageName = context.packageName
        val templateType = RichPushComponentUtil.getTemplateLayout(banner?.id)
        val customContentView = RemoteViews(packageName, templateType)
        banner?.media01?.run {
            if (this.type == MEDIA_TYPE_IMAGE) {
                // Records the preload request; setMediaSource below may reset it to false if the
                // source cannot be resolved.
                isPreloadMedia = this.preload
                RichPushComponentUtil.setAlternativeTextProperty(
                    context, customContentView,
                    this, R.id.image_loading_fail_text
                )
                setMediaBackgroundColor(customContentView, this)
                customContentView.setOnClickPendingIntent(
                    R.id.media_01, RichPushComponentUtil.getMediaPendingIntent(
                        context, this@RichPushNotification.notificationId,
                        this@RichPushNotification.messageData, this
                    )
                )
                // The placeholder is resolved before the real source, so it is cached and posted
                // first, and an HTTP source replaces it only once the download completes.
                setPlaceholderImage(customContentView, this, BANNER_TYPE)
                setMediaSource(customContentView, this, BANNER_TYPE)
            }
        }
        banner?.text01?.run {
            RichPushComponentUtil.setTextProperty(
                context,
                customContentView,
                banner.text01,
                R.id.text_01,
                R.id.text_container_01
            )
        }
        banner?.text02?.run {
            RichPushComponentUtil.setTextProperty(
                context,
                customContentView,
                banner.text02,
                R.id.text_02,
                R.id.text_container_02
            )
        }
        return customContentView
    }

    // Audio playback for the second media of Template-4.
    private fun setAudioComponentForTemplate4(customBigContentView: RemoteViews) {
        extended?.media02?.run {
            if (this.type == MEDIA_TYPE_AUDIO) {
                setAudioSource(customBigContentView, this)
            }
        }
    }

    /**
     * In dark mode, the dark source is picked when its extension is mp3; otherwise the normal
     * source is picked if its extension is mp3. For example, a dark source "night.wav" with a
     * source "day.mp3" plays "day.mp3". With no mp3 URL nothing happens, and the media controller
     * keeps its layout visibility.
     */
    private fun setAudioSource(customContentView: RemoteViews, media: Media) {
        val url = if (ContextExtension.isDarkMode(context) &&
            !media.sourceDarkMode.isNullOrEmpty() &&
            MimeTypeMap.getFileExtensionFromUrl(media.sourceDarkMode) == "mp3"
        ) {
            media.sourceDarkMode
        } else if (!media.source.isNullOrEmpty() &&
            MimeTypeMap.getFileExtensionFromUrl(media.source) == "mp3"
        ) {
            media.source
        } else {
            null
        }
        // audioUrl must be set before createAudioPlaybackIntent, which serialises it into the
        // AudioContentParam.
        url?.run {
            this@RichPushNotification.audioUrl = this
            createAudioPlaybackIntent()
            customContentView.setViewVisibility(R.id.media_controller, View.VISIBLE)
        }
    }

    /**
     * Shrinks oversized bitmaps, caches the result and then re-posts. The cache key joins the
     * template type, an optional "placeholder" marker and the id: for "extended" and id 42 the
     * keys are "extended42" and "extendedplaceholder42", so the placeholder and the real image
     * never overwrite each other.
     */
    private fun setBitmapImage(
        customView: RemoteViews,
        bitmap: Bitmap?,
        templateType: String,
        isPlaceHolder: Boolean
    ) {
        var bitmap = bitmap
        bitmap?.run {
            // A 1000×1000 ARGB_8888 bitmap allocates 4,000,000 bytes, which is above the 2,500,000
            // limit, so it goes to getResizedImage. A 700×700 one (1,960,000 bytes) is kept as it
            // is.
            if (allocationByteCount > MAX_BYTE_LIMIT) {
                bitmap = RichPushComponentUtil.getResizedImage(bitmap!!)
            }
        }
        if (isPlaceHolder) {
            BitmapCacheManager.addBitmapToMemoryCache(
                "${templateType}placeholder$notificationId",
                bitmap
            )
        } else {
            BitmapCacheManager.addBitmapToMemoryCache("$templateType$notificationId", bitmap)
        }
        setBitmapImage(customView, bitmap)
    }

    /**
     * The dark-mode colour wins only in dark mode and only when non-empty; otherwise the normal
     * background is used. With neither, the media_01 background is left untouched. The string is
     * converted by StringExtension.getColorValue and applied through setBackgroundColor.
     */
    private fun setMediaBackgroundColor(customBigContentView: RemoteViews, media: Media) {
        val color = if (ContextExtension.isDarkMode(context) && !media.backgroundDarkMode.isNullOrEmpty()) {
            media.backgroundDarkMode
        } else if (!media.background.isNullOrEmpty()) {
            media.background
        } else {
            null
        }
        color?.run {
            customBigContentView.setInt(
                R.id.media_01,
                "setBackgroundColor",
                StringExtension.getColorValue(color)
            )
        }
    }

    /**
     * Looks up the same cache key that setBitmapImage writes. A hit re-posts the cached bitmap
     * straight away; a miss resolves the source from scratch.
     */
    private fun setMediaImage(
        customContentView: RemoteViews,
        source: String?,
        templateType: String,
        isPlaceHolder: Boolean
    ) {
        if (isPlaceHolder) {
            BitmapCacheManager.getBitmapFromMemoryCache("${templateType}placeholder$notificationId")
                ?.let {
                    setBitmapImage(customContentView, it)
                }
                ?: run {
                    setNonCachedImage(customContentView, source, templateType, isPlaceHolder)
                }
        } else {
            BitmapCacheManager.getBitmapFromMemoryCache("$templateType$notificationId")?.let {
                setBitmapImage(customContentView, it)
            }
                ?: run {
                    setNonCachedImage(customContentView, source, templateType, isPlaceHolder)
                }
        }
    }

    /**
     * Uses the same dark-mode preference as the background colour. Unlike audio, no file extension
     * is checked here; that happens in setNonCachedImage.
     */
    private fun setMediaSource(
        customContentView: RemoteViews,
        media: Media,
        templateType: String
    ) {
        val source = if (ContextExtension.isDarkMode(context) && !media.sourceDarkMode.isNullOrEmpty()) {
            media.sourceDarkMode
        } else if (!media.source.isNullOrEmpty()) {
            media.source
        } else {
            null
        }
        source?.run {
            setMediaImage(customContentView, source, templateType, false)
        }
    }

    /**
     * Tries the source as a drawable resource name, then as a raw resource name, then as an asset
     * path, and only then as a URL; the first match wins. The asset step is skipped for any source
     * containing "http", so a name such as "http_banner" is never looked up in assets.
     */
    private fun setNonCachedImage(
        customContentView: RemoteViews,
        source: String?,
        templateType: String,
        isPlaceHolder: Boolean
    ) {
        source?.run {
            if (ContextExtension.getDrawableResourceId(
                    context,
                    source
                ) != 0
            ) {
                val drawable =
                    BitmapFactory.decodeResource(
                        context.resources,
                        ContextExtension.getDrawableResourceId(
                            context,
                            source
                        )
                    )
                setBitmapImage(customContentView, drawable, templateType, isPlaceHolder)
            } else if (ContextExtension.getRawResourceId(
                    context,
                    source
                ) != 0
            ) {
                val rawSrc = BitmapFactory.decodeResource(
                    context.resources,
                    ContextExtension.getRawResourceId(
                        context,
                        source
                    )
                )
                setBitmapImage(customContentView, rawSrc, templateType, isPlaceHolder)
            } else if (!source.contains("http") && ContextExtension.getAssetsFilePath(
                    context,
                    source
                ) != null
            ) {
                // For asset resource
                ContextExtension.getAssetsFilePath(context, source)?.run {
                    setBitmapImage(
                        customContentView,
                        BitmapFactory.decodeFile(File(this).absolutePath),
                        templateType,
                        isPlaceHolder
                    )
                }
            } else {
                // getFileExtensionFromUrl returns an empty string when there is no extension.
                // "photo.png" gives "png" and is downloaded, while "photo.gif" or a name with no
                // extension falls to the error branch.
                val fileExtension: String = MimeTypeMap.getFileExtensionFromUrl(source)
                if (fileExtension.contains("jpg") ||
                    fileExtension.contains("jpeg") ||
                    fileExtension.contains("png")
                ) { // http images
                    setHttpImage(customContentView, source, templateType, isPlaceHolder)
                } else {
                    log.debug(context.getString(R.string.push_invalid_url_text))
                    RichPushComponentUtil.displayAlternativeText(customContentView, true)
                    // Only a failing main image clears the preload flag, so the notification is
                    // still posted right away; a failing placeholder leaves the flag alone.
                    if (!isPlaceHolder) isPreloadMedia = false
                }
            }
        }
    }

    /**
     * Check whether the message data holds valid banner and extended rich templates.
     */
    fun isRichPushNotification(messageData: Map<String, String>?): Boolean {

        val richTemplate = getRichTemplate(messageData)

        return hasValidBannerTemplate(richTemplate) && hasValidExtendedTemplate(richTemplate)
    }

    /**
     * Downloads the image through pushUtil.executeTask and returns its Future; the pushUtil
     * parameter lets a caller supply another PushUtil. On success the bitmap goes through the
     * caching setBitmapImage; on an exception, the error is logged and reported.
     */
    internal fun setHttpImage(
        customView: RemoteViews,
        imageUrl: String?,
        templateType: String,
        isPlaceHolder: Boolean,
        pushUtil: PushUtil = PushUtil
    ): Future<Bitmap> {
        return pushUtil.executeTask<Bitmap>({
            val connection = URL(imageUrl).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            BitmapFactory.decodeStream(input)
        }, { info ->
            setBitmapImage(customView, info, templateType, isPlaceHolder)
        }, { exception ->
            log.error(exception, context.getString(R.string.push_loading_fail_text))
            // errorCallback is optional; when it is null, only the log entry is written.
            PushManager.errorCallback?.invoke(
                PushManager.PnpException(
                    context.getString(R.string.push_loading_fail_text),
                    cause = exception
                )
            )
            // Shows the alternative text in place of the image, then posts with the current views.
            // A failed download therefore still yields a notification even when preloading held
            // back the first post.
            RichPushComponentUtil.displayAlternativeText(customView, true)
            channelId?.let {
                RichPushNotificationBuilder.builder(context)
                    .setBroadcastPendingIntent(
                        null,
                        "AudioPlay$notificationId",
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ).setAction(
                        bigContentView,
                        R.id.playback
                    )
                    .setTimeStamp(timestamp)
                    .makeNotificationBuilder(
                        contentView, bigContentView, it,
                        smallIconId, banner?.text01?.content
                    )
                    .setNotificationId(notificationId)
                    .build().buildNotifWithDeleteIntent()
            }
        })
    }

    /**
     * Handles the first extended media: a placeholder for any type, then either an image (preload
     * flag, background, alternative text, source and click intent) or audio (background and
     * playback), and finally audio from the second media.
     */
    internal fun setMediaComponent(customBigContentView: RemoteViews) {
        extended?.media01?.run {
            setPlaceholderImage(customBigContentView, this, EXTENDED_TYPE)
        }

        if (extended?.media01?.type == MEDIA_TYPE_IMAGE) {
            isPreloadMedia = extended?.media01?.preload!!
            setMediaBackgroundColor(customBigContentView, extended!!.media01!!)
            // for image_loading_fail_text
            extended?.media01?.run {
                RichPushComponentUtil.setAlternativeTextProperty(
                    context, customBigContentView,
                    this, R.id.image_loading_fail_text
                )
            }
            extended?.media01?.run {
                setMediaSource(customBigContentView, this, EXTENDED_TYPE)
            }
            customBigContentView.setOnClickPendingIntent(
                R.id.media_01,
                RichPushComponentUtil.getMediaPendingIntent(
                    context,
                    notificationId, messageData, extended!!.media01!!
                )
            )
        } else if (extended?.media01?.type == MEDIA_TYPE_AUDIO) {
            extended?.media01?.run {
                setMediaBackgroundColor(customBigContentView, this)
                setAudioSource(customBigContentView, this)
            }
        }

        // Runs for every extended layout, but acts only when the second media is of audio type.
        setAudioComponentForTemplate4(customBigContentView)
    }

    internal fun setNotificationId(notificationId: Int) {
        this.notificationId = notificationId
    }

    /**
     * Empty or missing placeholders are skipped; otherwise the placeholder follows the same cache
     * and resolution path as the main image, flagged as a placeholder.
     */
    internal fun setPlaceholderImage(customContentView: RemoteViews, media: Media, templateType: String) {
        if (!media.placeholder.isNullOrEmpty()) {
            setMediaImage(customContentView, media.placeholder, templateType, true)
        }
    }

    fun setSmallIconId(iconId: Int) {
        smallIconId = iconId
    }

    internal fun setTimeStamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    /**
     * Entry point. It resets the per-show state and stores the channel and payload, then builds
     * whichever views have a valid template, posts unless an image is being preloaded, and records
     * dark-mode parameters.
     */
    fun showRichPushNotification(messageData: Map<String, String>?, channelId: String?) {

        // Clearing comes first because image loads triggered while building read these fields and
        // the preload flag.
        contentView = null
        bigContentView = null
        isPreloadMedia = false
        this.channelId = channelId
        messageData?.run { this@RichPushNotification.messageData = this }
        // Below Android O (API 26), it returns after storing the channel and payload, so no rich
        // notification is built or posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val richTemplate = getRichTemplate(messageData)
        // A payload without a template does nothing further. With a template, a
        // DarkModeContentParam is stored in richPayloadMap under the id string even when neither
        // part is valid.
        if (richTemplate != null) {
            if (hasValidBannerTemplate(richTemplate)) {
                // banner is stored because every re-post passes banner text01 content to
                // makeNotificationBuilder.
                banner = richTemplate.banner
                contentView = makeContentView(banner)
                contentView?.run {
                    RichPushComponentUtil.setRichPushOpenCountEvent(
                        context,
                        notificationId, this, BANNER_CONTAINER_ACTION + ACTION_TYPE_LAUNCH_APP,
                        R.id.main_container, this@RichPushNotification.messageData
                    )
                }
            }
            // extended must be assigned before makeBigContentView, because setMediaComponent and
            // the audio parameters read the field.
            if (hasValidExtendedTemplate(richTemplate)) {
                extended = richTemplate.extended
                bigContentView = makeBigContentView(extended)
                bigContentView?.run {
                    RichPushComponentUtil.setRichPushOpenCountEvent(
                        context,
                        notificationId, this, EXTENDED_CONTAINER_ACTION + ACTION_TYPE_OPEN_COUNT,
                        R.id.main_container, this@RichPushNotification.messageData
                    )
                }
            }

            // When preloading is requested, the image loader's setBitmapImage does the post
            // instead. Without a channel, no post happens here.
            if (!isPreloadMedia && channelId != null) {
                RichPushNotificationBuilder.builder(context)
                    .setBroadcastPendingIntent(
                        null,
                        "AudioPlay$notificationId",
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ).setAction(
                        bigContentView,
                        R.id.playback
                    )
                    .setTimeStamp(timestamp)
                    .makeNotificationBuilder(contentView, bigContentView, channelId, smallIconId)
                    .setNotificationId(notificationId)
                    .build().buildNotifWithDeleteIntent()
            }

            // To support push notification dark mode.
            richPayloadMap[notificationId.toString()] = DarkModeContentParam(
                notificationId,
                smallIconId,
                ContextExtension.isDarkMode(context),
                messageData,
                timestamp
            )
        }
    }

    /**
     * Posts or re-posts with the bitmap placed through updateImageContent, using whatever
     * contentView and bigContentView are stored at that moment plus the banner's first text
     * content. Nothing is posted while channelId is null.
     */
    private fun setBitmapImage(customView: RemoteViews, bitmap: Bitmap?) {
        channelId?.let {
            RichPushNotificationBuilder.builder(context)
                .setBroadcastPendingIntent(
                    null,
                    "AudioPlay$notificationId",
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                ).setAction(this.bigContentView, R.id.playback)
                .updateImageContent(customView, bitmap)
                .setTimeStamp(timestamp)
                .makeNotificationBuilder(
                    this.contentView,
                    this.bigContentView, it, smallIconId, banner?.text01?.content
                )
                .setNotificationId(notificationId)
                .build().buildNotifWithDeleteIntent()
        }
    }

    companion object {

        internal const val MEDIA_ACTION = "com.valvilio.tech.mobile.push.rich.media_action"

        const val ACTION_TYPE_LAUNCH_APP = "launch_app"
        const val ACTION_TYPE_LINK = "link"
        const val ACTION_TYPE_CALLBACK = "callback"
        const val ACTION_TYPE_OPEN_COUNT = "open_count"
        const val ACTION_TYPE_NO_ACTION = "no_action"
        /**
         * Action types are appended to container names: BANNER_CONTAINER_ACTION +
         * ACTION_TYPE_LAUNCH_APP gives "banner_containerlaunch_app" for the banner's open-count
         * event.
         */
        const val BANNER_CONTAINER_ACTION = "banner_container"
        internal const val BUTTON_01_ACTION = "com.valvilio.tech.mobile.push.rich.button_01_action"
        internal const val BUTTON_02_ACTION = "com.valvilio.tech.mobile.push.rich.button_02_action"
        internal const val BUTTON_03_ACTION = "com.valvilio.tech.mobile.push.rich.button_03_action"

        // Template keys
        internal const val RICH_PUSH_ACTION = "com.valvilio.tech.mobile.push.rich.action"
        /**
         * Key in the push data map whose value is the template JSON read by getRichTemplate.
         */
        const val RICH_TEMPLATE_KEY = "_rich_template"
        private const val BANNER_TYPE = "banner"
        private const val EXTENDED_TYPE = "extended"

        private const val EXTENDED_CONTAINER_ACTION = "extended_container"
        private const val MEDIA_TYPE_AUDIO = "audio"
        private const val MEDIA_TYPE_IMAGE = "image"
        /**
         * Byte size above which setBitmapImage resizes a bitmap before caching it.
         */
        private const val MAX_BYTE_LIMIT = 2500000

        /**
         * Shared by all instances and keyed by the notification id as a string; each show with a
         * template overwrites the entry for its id.
         */
        internal var richPayloadMap = mutableMapOf<String, DarkModeContentParam>()
    }
}
