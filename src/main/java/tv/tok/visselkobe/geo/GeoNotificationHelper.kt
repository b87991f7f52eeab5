/*
 * Posts a local notification for a geofence event and reads the tap back. pushNotification loads
 * the event image if there is one, then builds a picture-style notification, or a text style when
 * there is no image. Tapping opens LauncherActivity with geofence extras. isGeofenceIntent and
 * parseAction read those same keys, so they must stay in step with buildContentIntent. The
 * notification id and request code 3130 are fixed, so each post replaces the previous one.
 */
package tv.tok.visselkobe.geo

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.tok.visselkobe.DrawableIds
import tv.tok.visselkobe.MenuIds
import tv.tok.visselkobe.model.GeoEventDetailModel
import tv.tok.visselkobe.model.VkAction
import tv.tok.visselkobe.model.VkType
import tv.tok.visselkobe.net.BitmapLoader
import tv.tok.visselkobe.ui.activities.LauncherActivity

object GeoNotificationHelper {

  @OptIn(DelicateCoroutinesApi::class)
  fun pushNotification(context: Context, detail: GeoEventDetailModel) {
    // GlobalScope is bound to no lifecycle, so the download and the post continue after the caller
    // is gone, and nothing cancels them.
    GlobalScope.launch {
      val imageUrl = detail.imageURL
      // A null URL skips the download and leads to the text style.
      val originalBitmap = imageUrl?.let { loadBitmap(it, context) }
      showNotification(context, detail, originalBitmap)
    }
  }

  fun isGeofenceIntent(intent: Intent): Boolean {
    return intent.getBooleanExtra("geofence", false)
  }

  fun parseAction(intent: Intent): VkAction? {
    // Returns null unless both extras exist and the type text resolves. A notification built with
    // a null vkAction stores null extras, so its tap parses to null.
    val type = VkType.ofText(intent.getStringExtra("geofence.type")) ?: return null
    val url = intent.getStringExtra("geofence.url") ?: return null
    return VkAction(type, url)
  }

  private suspend fun loadBitmap(url: String, context: Context): Bitmap? {
    // Turns the callback API into a suspension point. The callback resumes with the bitmap, or
    // with null on error, and cancelling the coroutine cancels the load handle.
    return suspendCancellableCoroutine { cont ->
      val target = BitmapCallback(cont)
      val handle = BitmapLoader.load(context, url, target)
      cont.invokeOnCancellation { handle.cancel() }
    }
  }

  private fun showNotification(context: Context, detail: GeoEventDetailModel, bitmap: Bitmap?) {
    ensureChannel(context)

    val title = detail.pushNotificationText?.title
    val body = detail.pushNotificationText?.body
    val contentIntent = buildContentIntent(context, detail.vkAction)
    val smallIcon = BitmapFactory.decodeResource(context.resources, MenuIds.largeIcon)
    val builder =
        NotificationCompat.Builder(context, "geofence_channel_id")
            .setSmallIcon(DrawableIds.notificationIcon)
            .setLargeIcon(smallIcon)
            .setContentTitle(title)
            .setTicker(body)
            .setContentText(body)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)

    val style =
        if (bitmap == null) {
          NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body)
        } else {
          NotificationCompat.BigPictureStyle()
              .setBigContentTitle(title)
              .setSummaryText(body)
              .bigLargeIcon(smallIcon)
              .bigPicture(bitmap)
        }

    builder.setStyle(style)
    val notification = builder.build()
    // The notification is fully built before this check, and without POST_NOTIFICATIONS it is
    // dropped without any signal.
    if (
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
    ) {
      return
    }
    // Because the id is fixed, a new geofence notification replaces any that is still showing.
    NotificationManagerCompat.from(context).notify(3130, notification)
  }

  private fun buildContentIntent(context: Context, vkAction: VkAction?): PendingIntent {
    val intent =
        Intent(context, LauncherActivity::class.java)
            .putExtra("geofence", true)
            .putExtra("geofence.type", vkAction?.type?.text)
            .putExtra("geofence.url", vkAction?.url)

    // With the fixed request code, FLAG_UPDATE_CURRENT rewrites the extras of any existing
    // matching PendingIntent rather than creating a new one.
    return PendingIntent.getActivity(
        context,
        3130,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
  }

  /**
   * Creating a channel whose id already exists is accepted by the platform, so this can run before
   * every post.
   */
  private fun ensureChannel(context: Context) {
    val channel =
        NotificationChannelCompat.Builder(
                "geofence_channel_id", NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName("geofence")
            .build()
    NotificationManagerCompat.from(context).createNotificationChannel(channel)
  }

  private class BitmapCallback(private val continuation: CancellableContinuation<Bitmap?>) :
      BitmapLoader.Callback {
    /**
     * Both overrides resume the continuation, so the load result or an error ends the suspension.
     */
    override fun onBitmapLoaded(url: String?, bitmap: Bitmap?) {
      continuation.resume(bitmap)
    }

    override fun onError(url: String?) {
      continuation.resume(null)
    }
  }
}
