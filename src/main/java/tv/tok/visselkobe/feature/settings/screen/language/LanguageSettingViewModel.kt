/*
 * Backs the language setting screen, holding the chosen language and a finished flag in state
 * backed by the saved state handle. On creation it loads the stored language and falls back to the
 * system language. selectLanguage only changes the in-memory choice. confirmLanguage then saves
 * it, applies it as the system language, notifies other content through the bridge bus and
 * refreshes the mapper before setting finished.
 */
package tv.tok.visselkobe.feature.settings.screen.language

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import di.usecase.UseCaseFactory
import kotlinx.coroutines.launch
import tv.tok.visselkobe.core.designsystem.navigation.BridgeBus
import tv.tok.visselkobe.core.designsystem.navigation.BridgeEvent
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.ui.AppLanguageMapper
import tv.tok.visselkobe.core.ui.mutableStateOf
import tv.tok.visselkobe.feature.settings.navigation.language.LanguageRoute

class LanguageSettingViewModel(
    savedStateHandle: SavedStateHandle,
    private val usecaseProvider: UseCaseFactory,
    private val mapper: AppLanguageMapper,
) : ViewModel() {
    private val fromSettings = savedStateHandle.toRoute<LanguageRoute>().isRoot
    var language: Language by savedStateHandle.mutableStateOf(Language.EN)
        private set
    var finished: Boolean by savedStateHandle.mutableStateOf(false)
        private set

    val isFromSettings: Boolean get() = fromSettings

    init {
        viewModelScope.launch {
            val useCase = usecaseProvider.getCurrentLanguageUseCase()
            // A null stored language means none has been chosen yet, so the system language is
            // used instead.
            val language = useCase() ?: usecaseProvider.getSystemUseCase().getSystemLanguage()
            this@LanguageSettingViewModel.language = language
        }
    }

    fun confirmLanguage() {
        viewModelScope.launch {
            val useCase = usecaseProvider.getUserLanguageUseCase()
            useCase.setCurrentLanguage(language)
            val router = usecaseProvider.getSystemLanguageUseCase()
            router.setSystemLanguage(language)
            BridgeBus.send(BridgeEvent.RefreshTopContent)
            mapper.refreshMap()
            // This is set last, inside the coroutine, so it turns true only after every step above
            // has finished.
            finished = true
        }
    }

    fun selectLanguage(language: Language) {
        this.language = language
    }
}
