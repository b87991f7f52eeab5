/*
 * Holds process-wide state in public static fields that any class may read or overwrite. It also
 * opens the app's private preferences file and writes debug logs only when the configuration
 * enables them.
 */
package tv.tok.visselkobe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.tok.visselkobe.soldanor.Match;

public class AppState {
    public static AppConfig appConfig;
    public static String matchName;
    public static String matchCode;
    public static long startTimeMillis = 0;
    public static String sessionKey;
    public static String deviceToken;
    public static final List<Activity> activities = new ArrayList();
    /**
     * Read once when the class loads, so a later change of the default locale does not update it.
     */
    public static String languageCode = Locale.getDefault().getLanguage();
    public static boolean debugEnabled = false;

    public static String userAgent;

    public static String USER_AGENT;

    public static String selectedTeam;

    public static Match currentMatch;

    public static SharedPreferences getPreferences(Context context) {
        // The file name is "env." plus this string resource's text, so every call opens the same
        // private file.
        return context.getSharedPreferences("env." + context.getString(R.string.phrase_snapshot_seat_count), Context.MODE_PRIVATE);
    }

    /** デバッグ用途専用のログ出力 */
    public static void logDebug (String tag, String msg) {
        // appConfig must be assigned before either logging method is called, because isEnabled()
        // is called on it directly.
        if (appConfig.isEnabled()) {
            Log.d(tag, msg);
        }
    }
    /** デバッグ用途専用のログ出力 */
    public static void logDebugError(String tag, String msg, Throwable t) {
        if (appConfig.isEnabled()) {
            Log.d(tag, msg, t);
        }
    }
}
