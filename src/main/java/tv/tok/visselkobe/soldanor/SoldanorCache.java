/*
 * Stores JsonSerializable objects, singly or as arrays, as JSON text files under an lsdata folder
 * in the app cache directory. Each key gets one file, named by the MD5 of the key. Loading reads
 * the file and rebuilds objects through the class's CacheableCreator. Any failure deletes the file
 * and returns null, so a corrupt or version-mismatched entry behaves as a miss. clearExpired
 * removes files that have not been modified for more than 30 days.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.utils.IoUtils;
import tv.tok.visselkobe.utils.Md5Hasher;

public class SoldanorCache
{
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which is computed in int but fits well within its range.
     * The constant is long, so 30 * ONE_DAY is computed in long.
     */
    private static final long ONE_DAY = 24 * 3600 * 1000;

    // clear all expired entries (after one month we don't care any more)
    public static void clearExpired(Context context) {
        File cacheDir = getCacheDirectory(context);
        if (cacheDir.exists()) {

            File[] children = cacheDir.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, so both
            // cases and an empty folder are skipped.
            if (children != null && children.length > 0) {

                long now = System.currentTimeMillis();
                for (File file : children) {

                    // delete files not modified in the last 30 days
                    long fileTimestamp = file.lastModified();
                    // A lastModified of 0 means the time is unknown, so such files are kept. For
                    // example, a file written 31 days ago is 2,678,400,000 ms old, over the
                    // 2,592,000,000 ms limit, and is deleted.
                    if (fileTimestamp > 0 && ((now - fileTimestamp) > (30 * ONE_DAY))) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static File getCacheDirectory(Context context) {
        return new File(context.getCacheDir(), "lsdata");
    }

    private static File getEntryFile(Context context, String key) {
        // Hashing turns any key into a fixed-length file name, so keys with path characters are
        // still usable.
        return new File(getCacheDirectory(context), Md5Hasher.md5(key));
    }

    public static <T extends JsonSerializable> T load(Context context, String key, Class<T> clazz) {

        File entryFile = getEntryFile(context, key);
        // A missing file is a plain miss and is not logged.
        if (entryFile.exists() == false) return null;

        try {
            String fileContent = IoUtils.readFile(entryFile);
            JSONObject obj = new JSONObject(fileContent);
            return (T) JsonSerializable.CacheableCreator.get(clazz).createFromJSON(obj);
        }
        catch (Exception e) {

            // get rid of it
            AppState.logDebugError("VK.LSCache", "unable to load cache entry", e);
            // Also reached when checkVersion rejects an entry, so the next load of this key misses
            // instead of failing again.
            entryFile.delete();
            return null;
        }
    }

    /**
     * Reads files written by saveAll. A file written by save under the same key holds an object
     * rather than an array, so parsing fails and the file is deleted.
     */
    public static <T extends JsonSerializable> T[] loadAll(Context context, String key, Class<T> clazz) {

        File entryFile = getEntryFile(context, key);
        if (entryFile.exists() == false) return null;

        try {
            JsonSerializable.CacheableCreator<T> creator = JsonSerializable.CacheableCreator.get(clazz);
            String fileContent = IoUtils.readFile(entryFile);
            JSONArray array = new JSONArray(fileContent);
            T[] entries = creator.newArray(array.length());
            for (int index = 0; index < entries.length; ++index) {
                JSONObject obj = array.getJSONObject(index);
                entries[index] = creator.createFromJSON(obj);
            }
            return entries;
        }
        catch (Exception e) {

            // get rid of it
            AppState.logDebugError("VK.LSCache", "unable to load cache entry", e);
            entryFile.delete();
            return null;
        }
    }

    public static void save(Context context, String key, JsonSerializable data) {

        File entryFile = getEntryFile(context, key);
        // Creates lsdata on the first save. The result of mkdirs is ignored, so a failure shows up
        // only as a write error below.
        entryFile.getParentFile().mkdirs();

        try {
            JSONObject obj = new JSONObject();
            data.writeToJSON(obj);
            IoUtils.writeFile(obj.toString(), entryFile);
        }
        catch (Exception e) {
            // Save failures are only logged; the caller gets no signal.
            AppState.logDebugError("VK.LSCache", "unable to save cache entry", e);
        }
    }

    public static void saveAll(Context context, String key, JsonSerializable[] data) {

        File entryFile = getEntryFile(context, key);
        entryFile.getParentFile().mkdirs();

        try {
            JSONArray array = new JSONArray();
            // A null data array throws inside the try and is logged like any other save failure.
            for (JsonSerializable datum : data) {
                JSONObject obj = new JSONObject();
                datum.writeToJSON(obj);
                array.put(obj);
            }
            IoUtils.writeFile(array.toString(), entryFile);
        }
        catch (Exception e) {
            AppState.logDebugError("VK.LSCache", "unable to save cache entry", e);
        }
    }
}
