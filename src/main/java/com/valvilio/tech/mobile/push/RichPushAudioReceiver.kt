/*
 * Drives audio playback inside rich push notifications from broadcast actions. initPlayback
 * handles an AudioCreate intent by parsing its JSON AudioContentParam and storing it, with a new
 * RichPushAudioPlayer, under the notification id in two companion maps shared by all receiver
 * instances. onReceive routes later actions: updateContentView takes the id from an AudioPlay or
 * AudioPause action and refreshes that player's views, then handleIntent uses the same id to play
 * or pause. A DeleteNotification action clears the payload, cached bitmaps, parameters and player
 * for its id, and deletes a channel once its map is empty.
 */
package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam

/**
 * RichPushAudioReceiver: initializes RichPushAudioPlayer and handles performing actions on RichPushAudioPlayer.
 *
 */
@Keep
open class RichPushAudioReceiver : BroadcastReceiver {
    /**
     * Icon resource handed to each new player; it stays 0 unless an AudioCreate payload carries an
     * iconId.
     */
    private var smallIconId = 0
    /**
     * Id of the notification being handled, set by initPlayback on create and by updateContentView
     * from play or pause action suffixes; handleIntent reads it afterwards.
     */
    private var notificationId: String? = null
    private var context: Context? = null
    private var richPushAudioPlayer: RichPushAudioPlayer? = null
    @VisibleForTesting
    var testIntent: Intent? = null

    @Keep
    constructor()

    @VisibleForTesting
    internal constructor(
        notificationId: String?,
        context: Context?,
        richPushAudioPlayer: RichPushAudioPlayer?
    ) {
        this.notificationId = notificationId
        this.context = context
        this.richPushAudioPlayer = richPushAudioPlayer
    }

    /**
     * A player is built only when none is held, and only when both notificationId and context are
     * non-null; otherwise the field stays null and initPlayback registers nothing. The player's
     * own play broadcast carries the message data as JSON under the AudioPlay key.
     */
    private fun createRichPushAudioPlayer(
        context: Context?,
        audioContentParam: AudioContentParam
    ) {
        if (richPushAudioPlayer == null) {
            val broadcastIntent = Intent(ACTION_AUDIO_PLAY)
            broadcastIntent.putExtra(ACTION_AUDIO_PLAY, Gson().toJson(audioContentParam.messageData))
            richPushAudioPlayer = notificationId?.let {
                context?.let { context ->
                    RichPushAudioPlayer(
                        context,
                        it,
                        broadcastIntent,
                        MUTED_CHANNEL_ID,
                        smallIconId,
                        audioContentParam.url,
                        audioContentParam.timestamp
                    )
                }
            }
        }
    }

    /**
     * Cuts the prefix length off to leave the id, e.g. "AudioPlay42" gives "42"; any action not
     * starting with AudioPlay is cut by the AudioPause length, so callers pass only play or pause
     * actions.
     */
    private fun getNotificationIdFromAction(action: String): String? {
        return if (action.startsWith(ACTION_AUDIO_PLAY)) {
            action.substring(
                ACTION_AUDIO_PLAY.length
            )
        } else {
            action.substring(ACTION_AUDIO_PAUSE.length)
        }
    }

    /**
     * Play and pause compare the whole action with prefix plus id, ignoring case, and act only
     * when a player is registered for that id, so an unknown id does nothing. For
     * "DeleteNotification42" the prefix is cut to give "42" and all state for that id is cleared.
     */
    private fun handleIntent(action: String, notificationId: String?) {
        if (action.equals(ACTION_AUDIO_PLAY + notificationId, ignoreCase = true) &&
            audioPlayerMap[notificationId] != null
        ) {
            audioPlayerMap[notificationId]?.playAudio()
        } else if (action.equals(ACTION_AUDIO_PAUSE + notificationId, ignoreCase = true) &&
            audioPlayerMap[notificationId] != null
        ) {
            audioPlayerMap[notificationId]?.pauseAudio()
        } else if (action.contains(ACTION_DELETE_NOTIFICATION)) {
            val notId = action.substring(ACTION_DELETE_NOTIFICATION.length)
            removeRichPayloadFromMap(notId)
            clearCachedComponent(notId)
        }
    }

    private fun removeAudioContentFromMap(notId: String?) {
        if (audioContentParamMap.isNotEmpty() &&
            audioContentParamMap[notId] != null
        ) {
            audioContentParamMap.remove(notId)
        }
    }

    private fun removeAudioPlayerFromMap(notId: String?) {
        // delete audio players at the same time as its notification is deleted.
        if (audioPlayerMap.isNotEmpty() &&
            audioPlayerMap[notId] != null
        ) {
            // The player is released before it leaves the map; removing the last one also deletes
            // the muted channel that audio notifications share.
            audioPlayerMap[notId]?.releaseAudioPlayer()
            audioPlayerMap.remove(notId)
            if (audioPlayerMap.isEmpty()) {
                context?.let {
                    RichPushComponentUtil.deleteMutedNotificationChannel(
                        it,
                        MUTED_CHANNEL_ID
                    )
                }
            }
        }
    }

    /**
     * Once the shared rich payload map in RichPushNotification is empty, the dark mode channel is
     * deleted too.
     */
    private fun removeRichPayloadFromMap(notificationId: String) {
        if (RichPushNotification.richPayloadMap.isNotEmpty() &&
            RichPushNotification.richPayloadMap[notificationId] != null
        ) {
            RichPushNotification.richPayloadMap.remove(notificationId)
            if (RichPushNotification.richPayloadMap.isEmpty()) {
                context?.let {
                    RichPushComponentUtil.deleteMutedNotificationChannel(
                        it,
                        DARK_MODE_CHANNEL_ID
                    )
                }
            }
        }
    }

    /**
     * AudioCreate refreshes the id already set by initPlayback; play or pause first overwrites
     * notificationId from the action, which handleIntent relies on, and refreshes only if
     * parameters are cached for that id.
     */
    private fun updateContentView(action: String) {
        if (action.equals(ACTION_AUDIO_CREATE, ignoreCase = true)) {
            audioContentParamMap[notificationId]?.let {
                audioPlayerMap[notificationId]?.updateContentView(it)
            }
        } else if (action.contains(ACTION_AUDIO_PLAY) || action.contains(
                ACTION_AUDIO_PAUSE
            )
        ) {
            notificationId = getNotificationIdFromAction(action)
            val audioContentParam = audioContentParamMap[notificationId]
            if (audioContentParam != null) {
                audioPlayerMap[notificationId]?.updateContentView(
                    audioContentParamMap[notificationId]!!
                )
            }
        }
    }

    /**
     * Bitmap cache keys join a prefix and the id, e.g. "banner42" and "extended42".
     */
    @VisibleForTesting
    internal fun clearCachedComponent(nId: String) {
        BitmapCacheManager.remove("banner$nId")
        BitmapCacheManager.remove("extended$nId")
        removeAudioContentFromMap(nId)
        removeAudioPlayerFromMap(nId)
    }

    /**
     * Clearing richPushAudioPlayer after registering it lets the next AudioCreate build a fresh
     * player instead of reusing this one.
     */
    @VisibleForTesting
    internal fun initPlayback(context: Context?, intent: Intent?) {
        if (intent?.action != null) {
            when (intent.action) {
                ACTION_AUDIO_CREATE -> {
                    val audioContentParam = Gson().fromJson(
                        intent.getStringExtra(AUDIO_CONTENT_PARAM),
                        AudioContentParam::class.java
                    )
                    notificationId = audioContentParam.notificationId.toString()
                    if (audioContentParam.iconId != null) {
                        smallIconId = audioContentParam.iconId!!.toInt()
                    }
                    notificationId?.let {
                        audioContentParamMap[it] = audioContentParam
                        createRichPushAudioPlayer(context, audioContentParam)
                        if (richPushAudioPlayer != null) {
                            audioPlayerMap[it] = richPushAudioPlayer!!
                        }
                    }
                    richPushAudioPlayer = null
                }
            }
            updateContentView(intent.action!!)
        }
    }

    /**
     * Context is saved first because the removal helpers need it to delete channels, and
     * updateContentView must run before handleIntent because it sets the id that handleIntent
     * matches.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        if (intent?.action != null) {
            val action = intent.action
            updateContentView(action!!)
            testIntent = intent
            handleIntent(action, notificationId)
        }
    }

    companion object {
        const val ACTION_AUDIO_CREATE = "AudioCreate"
        const val ACTION_AUDIO_PLAY = "AudioPlay"
        const val ACTION_AUDIO_PAUSE = "AudioPause"
        private const val MUTED_CHANNEL_ID = "MutedChannelId"
        const val DARK_MODE_CHANNEL_ID = "DarkModeChannelId"
        const val AUDIO_CONTENT_PARAM = "AudioContentParam"
        const val ACTION_DELETE_NOTIFICATION = "DeleteNotification"
        /**
         * Keyed by notification id string, these maps outlive a single broadcast, so a player
         * created on one intent is found by later ones.
         */
        @VisibleForTesting
        internal var audioPlayerMap: MutableMap<String, RichPushAudioPlayer?> = mutableMapOf()
        @VisibleForTesting
        internal var audioContentParamMap: MutableMap<String, AudioContentParam?> = mutableMapOf()
    }
}
