/*
 * Builds analytics parameter maps for page views and push notifications and sends them through
 * RatTracker. Page-view trackers collect params through addParam and fire them with send(), which
 * also sets the same map as CrashlyticsKt custom keys. trackNotification derives a single tracking
 * id from the push data and sends it as a separate event.
 */
package tv.tok.visselkobe;

import com.valvilio.tech.mobile.analytics.Event;
import com.valvilio.tech.mobile.analytics.RatTracker;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import tv.tok.visselkobe.core.idsdk.extension.CrashlyticsKt;
import tv.tok.visselkobe.utils.StringUtils;

@Deprecated
public class PageViewTracker {
    /**
     * Holds only pairs whose key and value both passed the blank check in addParam. send() passes
     * this map unchanged.
     */
    private final Map<String, Object> params = new HashMap<>();

    private PageViewTracker() {
    }

    @Deprecated
    public static PageViewTracker forPage(String pageName) {
        PageViewTracker tracker = new PageViewTracker();
        tracker.addParam("pgn", pageName);
        return tracker;
    }

    @Deprecated
    public static PageViewTracker forElement(String pageName, String actionElement) {
        PageViewTracker tracker = new PageViewTracker();
        // For example, ("top", "banner") gives pgn "top_banner" and target_ele "banner".
        tracker.addParam("pgn", pageName + "_" + actionElement);
        tracker.addParam("target_ele", actionElement);
        return tracker;
    }

    /**
     * Returns the lowercase hex of the SHA-256 digest of the UTF-8 bytes, always 64 characters. A
     * null input or a missing algorithm gives null instead.
     */
    static String sha256(String input) {
        if (input == null) return null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Pads single-digit bytes. For example, 0x0a becomes "a", which is stored as "0a",
                // so each byte takes exactly two characters.
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Deprecated
    public static void trackPageView(String pageName) {
        new PageViewTracker().addParam("pgn", pageName).send();
    }

    public static void trackNotification(Map<String, String> data) {
        String trackingId = null;

        // 優先順位に基づいてidentifierを生成
        if (data.get("rid") != null) {
            trackingId = "rid:" + data.get("rid");
        } else if (data.get("notification_id") != null) {
            trackingId = "nid:" + data.get("notification_id");
        } else if (data.get("message") != null) {
            // Only the first non-null key among rid, notification_id and message is used. If
            // message is present but hashing fails, title is not tried.
            String hash = sha256(data.get("message"));
            if (hash != null) trackingId = "msg:" + hash;
        } else {
            // Reached when rid, notification_id and message are all null. A null title hashes to
            // null, so no event is sent.
            String hash = sha256(data.get("title"));
            if (hash != null) trackingId = "title:" + hash;
        }

        if (trackingId == null) return;

        Map<String, Object> params = new HashMap<>();
        params.put("tracking_id", trackingId);

        new Event("_rem_push_notify", params).track();
    }

    /**
     * Returns this so calls can be chained. A pair with a blank key or value is dropped without
     * error, and a repeated key replaces the earlier value.
     */
    public PageViewTracker addParam(String key, String value) {
        if (!StringUtils.isBlank(key) && !StringUtils.isBlank(value)) {
            params.put(key, value);
        }
        return this;
    }

    public void send() {
        // Sends whatever params holds, including an empty map if every addParam call was skipped.
        RatTracker.event("pv", params).track();

        CrashlyticsKt.setCustomKeys(params);
    }
}
