/*
 * Builds the pieces of rich push notifications: it picks a template layout, styles the text,
 * buttons and alternative text of RemoteViews for light or dark mode, and creates the
 * PendingIntents that run when parts of the notification are tapped. Each click intent's action
 * string is made of a prefix, a kind such as link or callback, and the numeric notification id.
 * Under that same action string as an extra key, it carries the message data as JSON, so the
 * receiving side can read the data back using the action alone. A caller usually picks a layout
 * with getTemplateLayout, fills it through the set*Property methods and setButtonAction, and then
 * attaches click intents. Open events are also tracked here, with repeat taps filtered through
 * CollapseKeyProperties, along with a low-importance channel and the parsing, cancelling and
 * lookup of notification ids.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RemoteViews

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvilio.tech.mobile.push.model.richcomponent.Button
import com.valvilio.tech.mobile.push.model.richcomponent.Extended
import com.valvilio.tech.mobile.push.model.richcomponent.Media
import com.valvilio.tech.mobile.push.model.richcomponent.Text
import com.valvilio.tech.mobile.sdkutils.ContextExtension.isDarkMode
import com.valvilio.tech.mobile.sdkutils.StringExtension.getColorValue

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

import java.lang.reflect.Type

/**
 * The object keeps no mutable state apart from the logger, so its methods can be called in any
 * order and from any caller.
 */
@SuppressFBWarnings
internal object RichPushComponentUtil {

    /**
     * Upper bounds in pixels that getResizedImage applies to each side of an image separately.
     */
    private const val MAX_WIDTH = 400
    private const val MAX_HEIGHT = 210

    /**
     * Template ids received in the message; getTemplateLayout matches them exactly to pick a
     * layout resource.
     */
    private const val BANNER_TEMPLATE_01 = "template_banner_01"
    private const val BANNER_TEMPLATE_02 = "template_banner_02"
    private const val EXTENDED_TEMPLATE_01 = "template_extended_01"
    private const val EXTENDED_TEMPLATE_02 = "template_extended_02"
    private const val EXTENDED_TEMPLATE_03 = "template_extended_03"
    private const val EXTENDED_TEMPLATE_04 = "template_extended_04"

    /**
     * Black and white are also the fallback colors for alternative text. All five colors are
     * compared as exact strings in buttonResourceId, so case matters.
     */
    private const val COLOR_BLACK = "#000000"
    private const val COLOR_WHITE = "#FFFFFF"
    private const val COLOR_SUCCESS = "#047205"
    private const val COLOR_WARNING = "#A35E04"
    private const val COLOR_INFO = "#006497"
    private const val BUTTON_STYLE_DARK = "dark"
    private const val BUTTON_STYLE_LIGHT = "light"
    /**
     * The base for getSizeUnit. Every named size is this value minus a step, and "xlarge" uses it
     * unchanged.
     */
    private const val DEFAULT_TEXT_SIZE_MAX = 15.0F

    private val log = PushLogger(RichPushComponentUtil::class.java.simpleName)

    /**
     * When isFailed is true, the media image is hidden and the loading-failure text is shown. When
     * it is false, the image is shown and the text is hidden, so exactly one of the two is
     * visible.
     */
    fun displayAlternativeText(contentView: RemoteViews, isFailed: Boolean) {
        val success = View.GONE
        val fail = View.VISIBLE
        contentView.setViewVisibility(
            R.id.image_media_01,
            if (isFailed) success else fail
        )
        contentView.setViewVisibility(
            R.id.image_loading_fail_text,
            if (isFailed) fail else success
        )
    }

    /**
     * Reports a notification open once per notification id. Tracking is skipped when the intent
     * has no action, when the JSON extra stored under the action key is missing, or when the id is
     * already recorded with a value other than -1.
     */
    fun trackPushOpenCountEvent(context: Context, intent: Intent, notificationId: String?) {
        if (intent.action != null) {
            val type: Type = object : TypeToken<HashMap<String, String>>() {}.type
            val collapseKeyProperties = CollapseKeyProperties(context)
            // A stored value that does not parse as a long makes toLong throw here, before any
            // tracking happens.
            val isNotificationIdExist = (notificationId != null &&
                collapseKeyProperties[notificationId] != null &&
                collapseKeyProperties[notificationId].toString().toLong() != -1L)
            // The message data is read from the extra keyed by the intent's own action, which is
            // how getLaunchAppPendingIntent and the broadcast helpers store it.
            val messageData = Gson().fromJson(intent.getStringExtra(intent.action!!), type) as Map<String, String>?
            if (messageData != null && !isNotificationIdExist) {
                // A "_rich_template" key in the data sends the event to the rich-push tracker
                // instead of the plain one.
                if (messageData.containsKey("_rich_template"))
                    PushAnalytics.trackRichPushNotification(messageData, PushAnalytics.PUSH_NOTIFY)
                else
                    PushAnalytics.trackPushNotification(messageData, PushAnalytics.PUSH_NOTIFY)
                // Expired entries are removed first. The id is then recorded with the current time
                // in milliseconds, so a second open of the same id is filtered out by the check
                // above.
                collapseKeyProperties.deleteExpired()
                if (!collapseKeyProperties.has(notificationId))
                    collapseKeyProperties.add(notificationId, System.currentTimeMillis().toString())
            }
        }
    }

    /**
     * True whenever any channel with this id exists, whatever its name or importance.
     */
    private fun hasMutedChannel(context: Context,channelId: String?) =
        getNotificationManager(context).getNotificationChannel(channelId) != null

    /**
     * Returns an activity PendingIntent that restarts the app's launcher activity as the root of a
     * fresh task. The message data goes in as JSON under the key actionName, and the notification
     * id goes under actionName followed by "notification_id".
     */
    fun getLaunchAppPendingIntent(context: Context
                                  , actionName: String
                                  , messageData: Map<String, String>
                                  , notificationId: String?): PendingIntent {
        val intent = Intent.makeRestartActivityTask(
            Intent(
                context.packageManager.getLaunchIntentForPackage(context.packageName)
            ).component
        )
        intent.action = actionName
        intent.putExtra(actionName, Gson().toJson(messageData, MutableMap::class.java))
        intent.putExtra("${actionName}notification_id", notificationId)
        // Request code 0 is shared by every PendingIntent in this object. Intents that differ only
        // in extras would match and overwrite each other's extras under FLAG_UPDATE_CURRENT, so
        // callers make each action string unique by appending the notification id. FLAG_IMMUTABLE
        // is needed because Android 12 and later require a mutability flag.
        return PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Builds an explicit broadcast to RichPushActionsReceiver, carrying extraValue under a key
     * equal to the action. A null actionName leaves the intent without an action.
     */
    fun getBroadcastPendingIntent(context: Context?, actionName: String?, extraValue: String?): PendingIntent {
        val intent = Intent(context, RichPushActionsReceiver::class.java)
        intent.action = actionName
        intent.putExtra(actionName, extraValue);
        return PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Binds one button's click to an intent chosen by the action type. "no_action" and "callback"
     * send a broadcast with the message data. "link" opens a URI. Any other non-null type launches
     * the app.
     */
    private fun createAction(
        context: Context,
        customBigContentView: RemoteViews,
        buttonId: Int,
        button: Button?,
        actionName: String,
        messageData: Map<String, String>,
        notificationId: Int
    ) {
        button?.action?.let { buttonAction ->
            buttonAction.type?.let { type ->
                when (type) {
                    "no_action" -> {
                        // Example: button_01 with id 42 gives
                        // "com.valvilio.tech.mobile.push.rich.button_01_actionno_action42".
                        val buttonIntentAction = "${actionName}no_action$notificationId"
                        val buttonPendingIntent =
                            getBroadcastPendingIntent(
                                context,
                                buttonIntentAction,
                                Gson().toJson(
                                    messageData,
                                    MutableMap::class.java
                                )
                            )
                        customBigContentView.setOnClickPendingIntent(buttonId, buttonPendingIntent)
                    }
                    "link" -> {
                        // Android 12 and later stop apps from starting activities from a receiver
                        // that was started by a notification tap. From that version on, the link
                        // opens directly as an activity. On earlier versions it goes through the
                        // receiver together with the message data.
                        val buttonLinkPendingIntent: PendingIntent? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            val buttonLinkIntentAction = "${actionName}link$notificationId"
                            getLinkBroadcastPendingIntent(
                                context,
                                buttonLinkIntentAction,
                                buttonAction.uri,
                                messageData
                            )
                        } else {
                            getLinkActivityPendingIntent(context, buttonAction.uri)
                        }
                        customBigContentView.setOnClickPendingIntent(buttonId, buttonLinkPendingIntent)
                    }
                    "callback" -> {
                        val buttonCallbackIntentAction = "${actionName}callback$notificationId"
                        val buttonCallbackPendingIntent =
                            getBroadcastPendingIntent(context, buttonCallbackIntentAction, Gson().toJson(messageData, MutableMap::class.java))
                        customBigContentView.setOnClickPendingIntent(buttonId, buttonCallbackPendingIntent)
                    }
                    else -> {
                        // The launch-app PendingIntent gets a null notification id, unlike the
                        // media launch path, which passes the id.
                        val buttonLaunchAppIntentAction = "${actionName}launch_app$notificationId"
                        val buttonPendingIntent =
                            getLaunchAppPendingIntent(context, buttonLaunchAppIntentAction, messageData, null)
                        customBigContentView.setOnClickPendingIntent(buttonId, buttonPendingIntent)
                    }
                }
            }
        }
            ?: run {
                // This branch runs when the button, its action, or the action's type is null,
                // because the inner let then yields null. It sends a broadcast with a "launch_app"
                // action rather than starting the activity directly.
                val buttonIntentAction = "${actionName}launch_app$notificationId"
                val buttonPendingIntent =
                    getBroadcastPendingIntent(context, buttonIntentAction, Gson().toJson(messageData, MutableMap::class.java))
                customBigContentView.setOnClickPendingIntent(buttonId, buttonPendingIntent)
            }
    }

    /**
     * Handles each of the three buttons on its own: a button is styled and wired only when it
     * exists and isVisible is true. Each button uses its own action prefix, so clicks on different
     * buttons of the same notification stay distinct.
     */
    fun setButtonAction(
        context: Context,
        customBigContentView: RemoteViews,
        extended: Extended,
        messageData: Map<String, String>,
        notificationId: Int
    ) {
        extended.button01.takeIf { it?.isVisible == true }?.let {
            setButtonProperty(customBigContentView, it, R.id.button_01, R.id.button_text_01)
            createAction(
                context,
                customBigContentView,
                R.id.button_01,
                extended.button01,
                "com.valvilio.tech.mobile.push.rich.button_01_action",
                messageData,
                notificationId
            )
        }
        extended.button02.takeIf { it?.isVisible == true }?.let {
            setButtonProperty(customBigContentView, it, R.id.button_02, R.id.button_text_02)
            createAction(
                context,
                customBigContentView,
                R.id.button_02,
                extended.button02,
                "com.valvilio.tech.mobile.push.rich.button_02_action",
                messageData,
                notificationId
            )
        }
        extended.button03.takeIf { it?.isVisible == true }?.let {
            setButtonProperty(customBigContentView, it, R.id.button_03, R.id.button_text_03)
            createAction(
                context,
                customBigContentView,
                R.id.button_03,
                extended.button03,
                "com.valvilio.tech.mobile.push.rich.button_03_action",
                messageData,
                notificationId
            )
        }
    }

    /**
     * Caps each side independently, so the aspect ratio can change. For example, 800x300 becomes
     * 400x210 and 300x100 stays 300x100. Filtering is on when scaling.
     */
    fun getResizedImage(image: Bitmap): Bitmap {
        val imageWidth = image.width
        val imageHeight = image.height
        return Bitmap.createScaledBitmap(
            image,
            if (imageWidth > MAX_WIDTH) MAX_WIDTH else imageWidth,
            if (imageHeight > MAX_HEIGHT) MAX_HEIGHT else imageHeight,
            true
        )
    }

    /**
     * An unknown or null type gives NORMAL, and only the exact string "bold|italic" gives both
     * styles. A null text gives an empty SpannableString with no span.
     */
    fun getTextStyle(text: String?, type: String?): CharSequence {
        val typeface = when (type) {
            "bold" -> Typeface.BOLD
            "italic" -> Typeface.ITALIC
            "bold|italic" -> Typeface.BOLD_ITALIC
            else -> Typeface.NORMAL
        }
        val styledText = SpannableString(text ?: "")
        if (text != null) {
            styledText.setSpan(StyleSpan(typeface), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return styledText
    }

    /**
     * Does nothing when either the view or the text is null. The text content is written only when
     * a style is present, and the size only when one is given, in sp.
     */
    fun setTextProperty(
        context: Context,
        contentView: RemoteViews?,
        text: Text?,
        textId: Int,
        containerId: Int
    ) {
        if (contentView != null && text != null) {
            text.style?.let {
                contentView.setTextViewText(textId, getTextStyle(text.content, text.style))
            }
            text.size?.let {
                contentView.setTextViewTextSize(textId, TypedValue.COMPLEX_UNIT_SP, getSizeUnit(it).toFloat())
            }

            var colorValue: String? = null
            val isDarkMode = context.isDarkMode()
            val colorDarkMode = text.colorDarkMode
            val color = text.color

            // In dark mode, the dark color is used if it is set; otherwise the regular color is
            // used. When both are null or empty, the view's existing color is left as it is.
            if (isDarkMode && !colorDarkMode.isNullOrEmpty())
                colorValue = text.colorDarkMode
            else if (!color.isNullOrEmpty())
                colorValue = text.color
            colorValue?.apply { contentView.setTextColor(textId, getColorValue()) }

            var background: String? = null
            val backgroundDarkMode = text.backgroundDarkMode
            val backgroundColor = text.background
            // Background selection follows the same dark-then-light rule. The color is applied to
            // containerId rather than the text view, through the view's setBackgroundColor method.
            if (context.isDarkMode() && !backgroundDarkMode.isNullOrEmpty())
                background = text.backgroundDarkMode
            else if (!backgroundColor.isNullOrEmpty())
                background = text.background

            background?.apply { contentView.setInt(containerId, "setBackgroundColor", getColorValue()) }
        }
    }

    /**
     * Runs only when alternative text is present. Unlike setTextProperty, this always sets a
     * color: white in dark mode and black otherwise, unless the message supplies one.
     */
    fun setAlternativeTextProperty(context: Context, contentView: RemoteViews, media: Media, textId: Int) {
        media.alternativeText?.let { alternativeText ->
            contentView.setTextViewText(textId, alternativeText)
            var colorValue: String? = null
            if (context.isDarkMode())
                if (media.alternativeTextColorDarkMode.isNullOrEmpty())
                    colorValue = COLOR_WHITE
                else colorValue = media.alternativeTextColorDarkMode
            else
                if (media.alternativeTextColor.isNullOrEmpty())
                    colorValue = COLOR_BLACK
                else colorValue = media.alternativeTextColor

            media.alternativeTextSize?.let {
                contentView.setTextViewTextSize(textId, TypedValue.COMPLEX_UNIT_SP, getSizeUnit(it).toFloat())
            }
            colorValue?.apply { contentView.setTextColor(textId, getColorValue()) }
        }
    }

    /**
     * Sets the label even when it is null and always makes the button visible. Style and color are
     * handled only when a style is present.
     */
    fun setButtonProperty(
        customBigContentView: RemoteViews,
        button: Button?,
        buttonId: Int,
        buttonTextId: Int
    ) {
        customBigContentView.setTextViewText(buttonTextId, button?.label)
        customBigContentView.setViewVisibility(buttonId, View.VISIBLE)
        button?.style?.let {
            when (it) {
                // The "dark" style gets a rounded background chosen by color, with black text. The
                // "light" style gets the same background with white text.
                BUTTON_STYLE_DARK -> {
                    customBigContentView.setInt(
                        buttonTextId, "setBackgroundResource", buttonResourceId(button.color)
                    )
                    customBigContentView.setTextColor(buttonTextId, Color.BLACK)
                }
                BUTTON_STYLE_LIGHT -> {
                    customBigContentView.setInt(
                        buttonTextId, "setBackgroundResource", buttonResourceId(button.color)
                    )
                    customBigContentView.setTextColor(buttonTextId, Color.WHITE)
                }
                else -> if (!button.color.isNullOrEmpty()) {
                    customBigContentView.setTextColor(
                        buttonTextId, "${button.color}".getColorValue()
                    )
                }
            }
        }
    }

    /**
     * Requires an exact string match: "#047205" maps to the success drawable, while "#ffffff" in
     * lowercase, null, or any other value maps to crimson red.
     */
    internal fun buttonResourceId(color: String?): Int =
        when (color) {
            COLOR_SUCCESS -> R.drawable.push_round_button_success
            COLOR_WARNING -> R.drawable.push_round_button_warning
            COLOR_INFO -> R.drawable.push_round_button_info
            COLOR_WHITE -> R.drawable.push_round_button_white
            COLOR_BLACK -> R.drawable.push_round_button_black
            else -> R.drawable.push_round_button_crimson_red
        }

    /**
     * Only acts on Android 8 (API 26) and later, where channels exist. It creates a low-importance
     * channel named "MutedChannel" unless a channel with this id already exists. An existing
     * channel is left unchanged, even if its settings differ.
     */
    fun createMutedNotificationChannel(context: Context, channelId: String?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "MutedChannel", NotificationManager.IMPORTANCE_LOW)
            if (!hasMutedChannel(context, channelId)) {
                getNotificationManager(context).createNotificationChannel(channel)
            }
        }
    }

    /**
     * Only acts on Android 8 (API 26) and later, and deletes the channel only if it exists.
     */
    fun deleteMutedNotificationChannel(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasMutedChannel(context, channelId)) {
            getNotificationManager(context).deleteNotificationChannel(channelId)
        }
    }

    /**
     * "center" maps to CENTER and "right" to END. Null, "left" and any other value fall back to
     * START.
     */
    fun getAlignment(alignType: String?): Int {
        var gravity = Gravity.START
        when (alignType) {
            "center" -> gravity = Gravity.CENTER
            "right" -> gravity = Gravity.END
        }
        return gravity
    }

    /**
     * Returns sp values: "xlarge" gives 15, "large" 13, "small" 9 and "xsmall" 7. Null, an unknown
     * value or "medium" gives 11.
     */
    fun getSizeUnit(expectedSize: String?): Double {
        var size = DEFAULT_TEXT_SIZE_MAX - 4.0
        when (expectedSize) {
            "xlarge" -> size = DEFAULT_TEXT_SIZE_MAX.toDouble()
            "small" -> size = DEFAULT_TEXT_SIZE_MAX - 6.0
            "xsmall" -> size = DEFAULT_TEXT_SIZE_MAX - 8.0
            "large" -> size = DEFAULT_TEXT_SIZE_MAX - 2.0
        }
        return size
    }

    /**
     * Parses a decimal id, so "42" gives 42. Text, an empty string, or a number outside the Int
     * range gives -1 after logging and invoking the error callback. Callers therefore cannot tell
     * a failed parse from a real id of -1.
     */
    fun getNotificationId(notificationId: String): Int {
        var notificationIdInt: Int
        try {
            notificationIdInt = Integer.parseInt(notificationId)
        } catch (e: NumberFormatException) {
            notificationIdInt = -1
            log.error(e, "Failed to parse notification id.", e)
            PushManager.errorCallback?.invoke(
                PushManager.PnpException("Failed to parse notification id", e)
            )
        }
        return notificationIdInt
    }

    /**
     * Uses the application context to look up the notification service. This function and the id
     * lookup below both work on the app's own notifications by numeric id only.
     */
    fun removeNotification(context: Context, notificationId: Int) {
        val notificationManager = context.applicationContext.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    /**
     * An unknown or null id returns -1, which is not a valid layout resource. Extended templates
     * 01, 02 and 04 switch to a separate layout on Android 12 and later. The mediaType argument
     * only affects template 03, where "audio" picks the reduced-space layout on every Android
     * version.
     */
    fun getTemplateLayout(templateId: String?, mediaType: String? = "image"): Int = when (templateId) {
        BANNER_TEMPLATE_01 -> R.layout.push_template_banner_01
        BANNER_TEMPLATE_02 -> R.layout.push_template_banner_02
        EXTENDED_TEMPLATE_01 -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            R.layout.push_template_extended_01
        } else R.layout.push_template_extended_01_v_12
        EXTENDED_TEMPLATE_02 -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                R.layout.push_template_extended_02
            } else R.layout.push_template_extended_02_v_12
        }
        EXTENDED_TEMPLATE_03 -> when (mediaType) {
            "audio" -> R.layout.push_template_extended_03_reduce_space
            else -> R.layout.push_template_extended_03
        }
        EXTENDED_TEMPLATE_04 -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                R.layout.push_template_extended_04
            } else R.layout.push_template_extended_04_v_12
        }
        else -> -1
    }

    /**
     * Starts with an open-count broadcast and replaces it only for the types "launch_app", "link"
     * or "callback". A missing action, a missing type or an unknown type keeps the open-count
     * broadcast.
     */
    fun getMediaPendingIntent(context: Context, notificationId: Int, messageData: Map<String, String>, media01: Media): PendingIntent {
        var pendingIntent: PendingIntent = getBroadcastPendingIntent(
            context,
            "com.valvilio.tech.mobile.push.rich.media_actionopen_count$notificationId",
            Gson().toJson(messageData, MutableMap::class.java)
        )
        media01.action?.type?.let {
            when (it) {
                "launch_app" -> {
                    pendingIntent = getLaunchAppPendingIntent(
                        context,
                        "com.valvilio.tech.mobile.push.rich.media_actionlaunch_app$notificationId",
                        messageData,
                        notificationId.toString()
                    )
                }
                "link" -> {
                    // Uses the same Android 12 split as button links: a receiver before Android 12
                    // and a direct activity from then on.
                    pendingIntent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        val intentAction = "com.valvilio.tech.mobile.push.rich.media_actionlink$notificationId"
                        getLinkBroadcastPendingIntent(
                            context,
                            intentAction,
                            media01.action?.uri,
                            messageData
                        )
                    } else {
                        getLinkActivityPendingIntent(context, media01.action?.uri)
                    }
                }
                "callback" -> {
                    val intentAction = "com.valvilio.tech.mobile.push.rich.media_actioncallback$notificationId"
                    pendingIntent = getBroadcastPendingIntent(
                        context,
                        intentAction,
                        Gson().toJson(messageData, MutableMap::class.java)
                    )
                }
            }
        }
        return pendingIntent
    }

    /**
     * On Android 12 and later, an action containing "launch_app" opens the app directly, avoiding
     * a tap that goes through a receiver. Every other case uses the analytics broadcast. The
     * notification id is appended to the action in both cases, and a null contentView means the
     * intent is built but not attached.
     */
    fun setRichPushOpenCountEvent(
        context: Context,
        notificationId: Int,
        contentView: RemoteViews?,
        actionName: String,
        id: Int,
        data: Map<String, String>
    ) {
        val pendingIntent = if (actionName.contains("launch_app") &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            getLaunchAppPendingIntent(context, "$actionName$notificationId", data, notificationId.toString())
        else PushAnalytics.getBroadcastPendingIntent(
            context,
            actionName + notificationId,
            notificationId.toString(),
            data
        )
        contentView?.setOnClickPendingIntent(id, pendingIntent)
    }

    /**
     * The link receiver reads the URI from the key actionName followed by "uri", and the message
     * JSON from the key actionName itself.
     */
    internal fun getLinkBroadcastPendingIntent(context: Context?, actionName: String?, uri: String?, messageData: Map<String, String>): PendingIntent =
        Intent(context, RichPushActionsReceiver::class.java).apply {
            action = actionName
            putExtra("${actionName}uri", uri)
            putExtra(actionName, Gson().toJson(messageData, MutableMap::class.java))
        }.run {
            PendingIntent.getBroadcast(
                context, 0, this, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

    /**
     * Opens the URI with whatever app handles ACTION_VIEW. NEW_TASK is added because the intent
     * starts from outside any activity.
     */
    internal fun getLinkActivityPendingIntent(context: Context?, uri: String?): PendingIntent =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.run {
            PendingIntent.getActivity(
                context, 0, this, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

    fun getNotificationManager(context: Context) =
        context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

    /**
     * Matches on id only, ignoring notification tags. The result is true if any active
     * notification of this app carries that id.
     */
    fun isNotificationActive(context: Context, notificationId: Int): Boolean {
        val activeNotifications = getNotificationManager(context).activeNotifications
        return activeNotifications.any { it.id == notificationId }
    }
}
