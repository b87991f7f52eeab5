/*
 * Defines how objects are stored as JSON by SoldanorCache, and provides helpers to write and read
 * their fields. A type writes itself into an empty JSONObject through writeToJSON. It is rebuilt
 * by a CacheableCreator, which is found by reflection on the type's static CACHEABLE_CREATOR
 * field; both optArray and the cache loaders use this route. The put helpers skip null strings,
 * dates and arrays, and the matching opt readers return null, 0 or false for absent keys. As a
 * result, a null written out comes back as the reader's default. putVersion and checkVersion tag
 * and verify a _version property.
 */
package tv.tok.visselkobe.soldanor;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Types cached by SoldanorCache implement this and also declare a static CACHEABLE_CREATOR
 * field holding their CacheableCreator.
 */
public interface JsonSerializable
{
    /**
     * Fills the given object with this instance's fields; SoldanorCache.save, saveAll and putArray
     * all pass in a freshly created empty object.
     */
    void writeToJSON(JSONObject obj) throws JSONException;

    /**
     * Rebuilds instances from JSON. newArray exists because generic code cannot create a T[]
     * itself, so optArray and loadAll size their typed result through it.
     */
    abstract class CacheableCreator<T extends JsonSerializable> {
        public abstract T createFromJSON(JSONObject obj) throws JSONException;
        public abstract T[] newArray(int count);

        // looks up the static CACHEABLE_CREATOR field of the given class
        public static <T> CacheableCreator get(Class<T> clazz) {
            try {
                // getDeclaredField finds only a field declared on clazz itself, not one inherited
                // from a supertype, and field.get(null) reads it as a static field.
                Field field = clazz.getDeclaredField("CACHEABLE_CREATOR");
                return (CacheableCreator) field.get(null);
            }
            catch (Exception e) {
                // Any lookup failure, such as a missing, non-static or inaccessible field, becomes
                // an unchecked exception. SoldanorCache's loaders catch it, delete the entry and
                // return null.
                throw new RuntimeException(e);
            }
        }
    }

    class JsonHelper {

        /**
         * For example, an entry written with version 2 fails when read with version 3.
         * SoldanorCache then deletes it, so bumping a version discards old cache entries.
         */
        public static void checkVersion(JSONObject obj, int version) throws JSONException {
            if (obj.has("_version") == false) {
                throw new JSONException("missing _version property");
            }
            int objVersion = obj.getInt("_version");
            if (objVersion != version) {
                throw new JSONException("incompatible version");
            }
        }

        public static boolean optBoolean(JSONObject jsonObj, String key) throws JSONException {
            if (jsonObj.has(key)) {
                // A present value that getBoolean cannot convert throws JSONException instead of
                // falling back to false.
                return jsonObj.getBoolean(key);
            }
            return false;
        }

        public static <T extends JsonSerializable> T[] optArray(JSONObject jsonObj, String key, Class<T> clazz) throws JSONException {
            if (jsonObj.has(key)) {
                CacheableCreator<T> creator = CacheableCreator.get(clazz);
                JSONArray array = jsonObj.getJSONArray(key);
                // Sized from the JSON array, so an empty array yields a zero-length result; null
                // comes back only when the key is absent. Each item must be an object, or
                // getJSONObject throws.
                T[] result = creator.newArray(array.length());
                for (int index = 0; index < result.length; ++index) {
                    JSONObject item = array.getJSONObject(index);
                    result[index] = creator.createFromJSON(item);
                }
                return result;
            }
            return null;
        }

        public static Date optDate(JSONObject obj, String key) throws JSONException {
            if (obj.has(key)) {
                // Read back as epoch milliseconds, the form putDate writes; for example, 86400000
                // becomes one day after the epoch.
                long stamp = obj.getLong(key);
                return new Date(stamp);
            }
            return null;
        }

        public static int optInt(JSONObject obj, String key) throws JSONException {
            if (obj.has(key)) {
                return obj.getInt(key);
            }
            // An absent key reads as 0, so a stored 0 and a missing value cannot be told apart.
            return 0;
        }

        public static long optLong(JSONObject obj, String key) throws JSONException {
            if (obj.has(key)) {
                return obj.getLong(key);
            }
            return 0;
        }

        public static String optString(JSONObject obj, String key) throws JSONException {
            if (obj.has(key)) {
                return obj.getString(key);
            }
            // An absent key gives null, the same result as a null passed to putString, which
            // writes nothing.
            return null;
        }

        public static String[] optStringArray(JSONObject obj, String key) throws JSONException {
            if (obj.has(key)) {
                JSONArray array = obj.getJSONArray(key);
                String[] result = new String[array.length()];
                for (int index = 0; index < result.length; ++index) {
                    result[index] = array.getString(index);
                }
                return result;
            }
            return null;
        }

        public static void putInt(JSONObject obj, String key, int val) throws JSONException {
            // Unlike the string, date and array writers, this always writes the key, so optInt
            // never needs its default for a value written here.
            obj.put(key, val);
        }

        public static void putLong(JSONObject obj, String key, long val) throws JSONException {
            obj.put(key, val);
        }

        public static void putString(JSONObject obj, String key, String val) throws JSONException {
            // A null is skipped so that the key stays absent and optString returns null for it.
            if (val != null) obj.put(key, val);
        }

        public static void putDate(JSONObject obj, String key, Date val) throws JSONException {
            // Stored as the getTime() millisecond count, which optDate turns back into a Date.
            if (val != null) obj.put(key, val.getTime());
        }

        public static void putBoolean(JSONObject obj, String key, boolean val) throws JSONException {
            obj.put(key, val);
        }

        public static void putStringArray(JSONObject obj, String key, String[] val) throws JSONException {
            if (val != null) {
                JSONArray array = new JSONArray();
                for (String s : val) {
                    array.put(s);
                }
                obj.put(key, array);
            }
        }

        public static void putArray(JSONObject obj, String key, JsonSerializable[] val) throws JSONException {
            if (val != null) {
                JSONArray array = new JSONArray();
                for (JsonSerializable s : val) {
                    JSONObject item = new JSONObject();
                    // Each element writes into its own fresh object, which becomes one item of the
                    // array that optArray later reads item by item.
                    s.writeToJSON(item);
                    array.put(item);
                }
                obj.put(key, array);
            }
        }

        public static void putVersion(JSONObject obj, int version) throws JSONException {
            // Written under the same _version key that checkVersion reads, so both calls must use
            // the same number for an entry to load.
            obj.put("_version", version);
        }
    }
}
