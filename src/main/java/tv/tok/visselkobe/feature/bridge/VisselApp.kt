/*
 * Abstract application base that keeps the app locale in step with the stored language: onCreate
 * starts collecting the current-language flow in appScope, and each new language refreshes the
 * mapper and goes to the subclass's applyLocale. appScope, usecaseProvider and mapper are lateinit
 * and must be assigned before onCreate, or collection fails.
 */
package tv.tok.visselkobe.feature.bridge

import androidx.multidex.MultiDexApplication
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import data.mapper.toLocale
import timber.log.Timber
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.ui.AppLanguageMapper
import di.usecase.UseCaseFactory

abstract class VisselApp : MultiDexApplication() {

    abstract fun applyLocale(locale: Locale)
    lateinit var appScope : CoroutineScope
    lateinit var usecaseProvider: UseCaseFactory
    lateinit var mapper : AppLanguageMapper

    private fun initLanguage(){
        appScope.launch {
            // Nulls are dropped and repeated values skipped, so the locale is re-applied only when
            // the language actually changes.
            usecaseProvider.getCurrentLanguageFlowUseCase()()
                .filter { it != null }
                .distinctUntilChanged()
                .onEach { language: Language? ->

                if (language != null) {
                    val locale = language.toLocale()
                    mapper.refreshMap(false)
                    applyLocale(locale)
                }
            }
                .collect()
        }
    }

    protected fun plantLogging(debug: Boolean, enableLog: Boolean) {
        if (debug || enableLog) Timber.plant(Timber.DebugTree())
    }


    override fun onCreate() {
        // Launched before super.onCreate, so the fields must already be set by this point.
        initLanguage()
        super.onCreate()
    }

}
