/*
 * Receives push messages, pulls the title, body, image URL and an optional JSON action object out
 * of the message data, and hands them to NotificationHelper.showWithImage. The action object is
 * flattened into a string map first. When a new messaging token arrives, the superclass handling
 * runs first, then PnpUtil.register is called if the token is non-empty.
 */
package tv.tok.visselkobe.pnp;

import android.app.PendingIntent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.valvilio.tech.mobile.push.PnpChannelMessagingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.utils.StringUtils;

public class MyPushMessageService extends PnpChannelMessagingService {

    @Override
    public void onMessage(RemoteMessage message, String tag, PendingIntent pendingIntent) {
        Map<String, String> data = message.getData();
        // The title falls back to the themed default notification title when valueOrDefault
        // rejects the "title" value. The body falls back to an empty string.
        String title = StringUtils.valueOrDefault(data.get("title"), getString(ThemeIds.defaultNotificationTitle));
        String msg = StringUtils.valueOrDefault(data.get("message"), "");
        String imageUrl = data.get("image");
        String action = data.get("vk_action");
        Map<String, String> actionMap = new HashMap<>();
        // If the action is malformed JSON, only a log line is written and actionMap stays empty,
        // so the notification is still shown without action extras.
        if(!StringUtils.isNullOrEmpty(action)) {
            JSONObject json = null;
            try {
                json = new JSONObject(action);
            } catch (Exception e) {
                Log.e("MyPushMessageService", "action is not a valid JSON: " + action);
            }
            if(json != null) {
                Iterator<String> it = json.keys();
                while(it.hasNext()) {
                    String key = it.next();
                    if(!StringUtils.isNullOrEmpty(key)) {
                        String value;
                        // A key whose value cannot be read as a string is skipped, and empty
                        // values are dropped as well. For example, {"a":"x","b":""} yields only
                        // a→x.
                        try {
                            value = json.getString(key);
                        } catch (Exception e) {
                            continue;
                        }
                        if(!StringUtils.isNullOrEmpty(value)) {
                            actionMap.put(key, value);
                        }
                    }
                }
            }
        }

        NotificationHelper.showWithImage(this, message, title, msg, imageUrl, actionMap);
    }

    @Override
    public void onNewToken(String token) {
        // The superclass runs before registration so that its own token handling is not skipped.
        super.onNewToken(token);
        if(!StringUtils.isNullOrEmpty(token)) {
            Log.d("MyPushMessageService", "Firebase token: " + token);
            PnpUtil.register(this);
        }
    }

}
