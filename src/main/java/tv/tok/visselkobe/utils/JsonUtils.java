/*
 * Reads and writes JSONObject fields, returning false, 0 or null for missing keys instead of
 * throwing.
 */
package tv.tok.visselkobe.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static boolean optBoolean(JSONObject obj, String key) throws JSONException {
        if (obj.has(key)) {
            // A present key whose value is not a boolean or the string "true" or "false" still
            // throws JSONException.
            return obj.getBoolean(key);
        }
        return false;
    }

    public static int optInt(JSONObject obj, String key) throws JSONException {
        if (obj.has(key)) {
            return obj.getInt(key);
        }
        return 0;
    }

    public static String optString(JSONObject obj, String key) throws JSONException {
        if (obj.has(key)) {
            String val = obj.getString(key);
            // getString turns JSON null into the text "null", so both JSON null and the literal
            // string "null" come back as null.
            return "null".equals(val) ? null : val;
        }
        return null;
    }

    public static void putInt(JSONObject obj, String key, int value) throws JSONException {
        obj.put(key, value);
    }

    public static void putString(JSONObject obj, String key, String value) throws JSONException {
        // A null value skips the put, leaving any existing value under that key unchanged.
        if (value != null) {
            obj.put(key, value);
        }
    }

    public static void putBoolean(JSONObject obj, String key, boolean value) throws JSONException {
        obj.put(key, value);
    }

}
