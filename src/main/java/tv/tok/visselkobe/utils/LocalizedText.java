/*
 * Picks between Japanese and other text by whether AppState.languageCode equals the "ja" language
 * code.
 */
package tv.tok.visselkobe.utils;

import android.text.TextUtils;

import java.util.Locale;

import tv.tok.visselkobe.AppState;

public class LocalizedText {

    public static String pickByLocale(String ja, String other) {
        return Locale.JAPAN.getLanguage().equals(AppState.languageCode) ? ja : other;
    }

    public static String pickLocalized(String ja, String other, String fallback) {
        String text = pickByLocale(ja, other);
        // Falls back when the chosen text is null or empty; for example, "" for the current
        // language gives fallback.
        return !TextUtils.isEmpty(text) ? text : fallback;
    }

}
