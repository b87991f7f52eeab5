/*
 * Builds and posts system notifications for push messages. showWithImage either posts at once or
 * first loads the image through BitmapLoader and posts from its callback; sendNotification only
 * forwards to postNotification. postNotification creates the channel lazily through createChannel,
 * packs the action map and the raw message data into the launch intent, then picks a big-picture
 * or big-text style. Two static fields are shared by all calls: a counter that gives each
 * notification its own id, and a flag that limits channel setup to once per process.
 */
package tv.tok.visselkobe.pnp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.NotificationChannels;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.DrawableIds;
import tv.tok.visselkobe.MenuIds;
import tv.tok.visselkobe.net.BitmapLoader;
import tv.tok.visselkobe.ui.activities.LauncherActivity;
import tv.tok.visselkobe.utils.StringUtils;

public class NotificationHelper {

    /**
     * This counter is advanced on every post. Adding 8200 gives both the notification id and the
     * PendingIntent request code: the first post uses 8200, the next 8201. Because of this, a new
     * notification does not replace earlier ones or their intent extras.
     */
    private static int notificationCounter = 0;
    /**
     * The flag is set before the SDK check, so on API levels below 26 it only flips once and
     * nothing else happens.
     */
    private static boolean channelCreated = false;

    static void sendNotification(Context context, RemoteMessage message, String title, String msg, Bitmap bitmap, Map data) {
        postNotification(context, message, title, msg, bitmap, data);
    }

    /**
     * The same fixed channel id is returned whether or not creation ran this time, because the
     * builder needs it on every API level.
     */
    public static String createChannel(Context context) {
        if(!channelCreated) {
            channelCreated = true;
            // Notification channels exist only from API 26. On older versions the builder ignores
            // the channel id.
            if(Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = NotificationChannels.create("visselkobe.general", "Vissel Kobe", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLightColor(ColorIds.lightColor);
                channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(manager != null) {
                    manager.createNotificationChannel(channel);
                }
            }
        }
        return "visselkobe.general";
    }

    private static void postNotification(Context context, RemoteMessage message, String title, String msg, Bitmap bitmap, Map<String, String> data) {
        // Post-increment: the current counter value is used, then the counter advances for the
        // next call.
        int reqCode = notificationCounter++ + 8200;
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra("push", true);
        // Each action entry becomes an extra with the prefix "push.". For example, key "url"
        // becomes "push.url" next to the boolean "push" flag.
        if(data != null && data.size() > 0) {
            for(Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra("push." + entry.getKey(), entry.getValue());
            }
        }
        // The full original message data is also attached, serialized as JSON under
        // "open_count_data".
        intent.putExtra("open_count_data", new Gson().toJson(message.getData(), Map.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelId = createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(DrawableIds.smallIcon);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), MenuIds.appLogo);

        // With a bitmap, the expanded view shows the image with msg as its summary. Without one,
        // it shows the full msg as wrapped text.
        if(bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(msg)
                    .bigLargeIcon(largeIcon)
                    .bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(msg));
        }

        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setTicker(msg);
        // FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with the same request code
        // already exists. FLAG_IMMUTABLE declares the intent immutable, which recent Android
        // versions require.
        builder.setContentIntent(PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setAutoCancel(true);
        builder.setGroup("vissel_kobe");

        // Any failure while posting is logged and swallowed, so an error here does not crash
        // message handling.
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null) {
                manager.notify(reqCode, builder.build());
            }
        } catch (Throwable e) {
            Log.e("SystemNotification", "ERROR", e);
            e.printStackTrace();
        }
    }

    public static void showWithImage(Context context, RemoteMessage message, String title, String msg, String imageUrl, Map<String, String> data) {
        if(StringUtils.isNullOrEmpty(imageUrl)) {
            postNotification(context, message, title, msg, null, data);
        } else {
            // The image load finishes later, so the notification is posted asynchronously,
            // possibly after onMessage has returned.
            BitmapLoader.load(context, imageUrl, new BitmapLoader.Callback() {
                @Override
                public void onBitmapLoaded(String url, Bitmap loaded) {
                    NotificationHelper.sendNotification(context, message, title, msg, loaded, data);
                }

                @Override
                public void onError(String url) {
                    Log.e("SystemNotification", "ERROR LOADING IMAGE AT URL: " + url);
                    NotificationHelper.sendNotification(context, message, title, msg, null, data);
                }
            });
        }
    }

}
