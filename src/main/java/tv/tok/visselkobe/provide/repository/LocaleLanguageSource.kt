/*
 * Reads the current language from the context's resource configuration and sets the app language
 * through AppCompatDelegate per-app locales.
 */
package tv.tok.visselkobe.provide.repository

import android.content.Context
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import data.mapper.toLanguage
import data.mapper.toLocale
import tv.tok.visselkobe.core.model.Language
import repository.SystemRepository

class LocaleLanguageSource(
    private val context: Context
) : SystemRepository {

    /**
     * 言語設定の取得
     * @return 言語
     */
    override fun getLanguage(): Language {
        val localeList = getLocalList()
        // Only the first locale counts. An empty list falls back to Language.EN.
        val locale = (if (localeList.isEmpty) null else localeList.get(0)) ?: return Language.EN
        return locale.toLanguage()
    }

    /**
     * 言語設定
     * @param language 言語
     */
    override fun setLanguage(language: Language) {
        val locale = language.toLocale()
        // Passing a single-locale list replaces any earlier application locales rather than adding
        // to them.
        val localeList = LocaleListCompat.create(locale)
        AppCompatDelegate.setApplicationLocales(localeList)
    }

    /**
     * ロケールリストの取得
     */
    private fun getLocalList(): LocaleList {
        val configuration = context.resources.configuration
        return configuration.locales
    }
}
