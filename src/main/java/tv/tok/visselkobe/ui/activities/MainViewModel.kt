/*
 * Exposes the user's current language as a shared flow that drops nulls and runs its upstream only
 * while it has collectors. The ViewModel also holds a location-permission dialog flag backed by
 * saved state. `bindCurrentLanguage` collects that flow in the activity's lifecycleScope and
 * passes each language to the system language use case. It returns the Job so the caller can
 * cancel the binding.
 */
package tv.tok.visselkobe.ui.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import di.usecase.UseCaseFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.ui.SavedStateStore
import tv.tok.visselkobe.core.ui.savedStateFlowOf

class MainViewModel(
    savedStateFlowHandle: SavedStateStore,
    usecaseProvider: UseCaseFactory,
) : ViewModel() {
    val showLocationPermissionDialog by savedStateFlowHandle.savedStateFlowOf<Boolean, MainViewModel>(defaultValue = false)
    /**
     * With no replay, a collector that starts late receives only the languages emitted after it
     * subscribes.
     */
    val currentLanguage: SharedFlow<Language> =
        usecaseProvider.getCurrentLanguageFlowUseCase()
            .invoke()
            .filterNotNull()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    val languageUseCase = usecaseProvider.getSystemLanguageUseCase()

    companion object {
        fun bindCurrentLanguage(
            mainActivity: MainActivity,
            viewModel: MainViewModel,
        ): Job {
            return mainActivity.lifecycleScope.launch {
                // If setSystemLanguage suspends, a newer language cancels the unfinished call
                // before it completes.
                viewModel.currentLanguage.collectLatest { language ->
                    viewModel.languageUseCase.setSystemLanguage(language)
                }
            }
        }
    }
}
