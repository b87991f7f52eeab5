/*
 * Keeps the loaded language map and the current language as flows, and for each bound lifecycle
 * owner combines them into a StringResolver that it hands to a TranslationListener. refreshMap
 * loads the map through the use case factory. Each new map or language then re-delivers a resolver
 * to every listener whose owner is STARTED. Until a map is loaded, or when the language isn't
 * English, resolvers return keys unchanged.
 */
package tv.tok.visselkobe.core.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import di.usecase.UseCaseFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.LanguageMap

class AppLanguageMapperImpl(
    private val appScope: CoroutineScope,
    private val usecaseProvider: UseCaseFactory,
) : AppLanguageMapper {

    private val languageMap = MutableStateFlow<LanguageMap?>(null)
    /**
     * Shared in appScope while collected and for five seconds after the last collector leaves; it
     * starts as null, so resolvers return keys until a language arrives.
     */
    private val language = usecaseProvider.getCurrentLanguageFlowUseCase().invoke().stateIn(
        appScope, SharingStarted.WhileSubscribed(5000), null
    )

    override suspend fun refreshMap(forceUpdate: Boolean){
        val langMap = languageMap.value

        // With forceUpdate false, an already loaded map is kept and nothing is fetched.
        if (forceUpdate || langMap == null) {
            try {
                // A failed load leaves the previous map, or null, in place.
                languageMap.value = usecaseProvider.getLanguageUseCase().getLanguageMap()
            }catch (_: Exception){}
        }
    }

    override fun bindLife(owner: LifecycleOwner, listener: TranslationListener) {
        owner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return; both StateFlows replay their
            // current values, so the listener gets a resolver straight away.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                kotlinx.coroutines.flow.combine(language, languageMap) { lang, map -> lang to map }
                    .collect { (lang, map) ->
                        listener.apply(StringResolver { key ->
                            // Only English has a translation map; other languages show the key itself
                            if (lang == Language.EN && map != null) map.en?.get(key) ?: key
                            else key
                        })
                    }
            }
        }
    }

}
