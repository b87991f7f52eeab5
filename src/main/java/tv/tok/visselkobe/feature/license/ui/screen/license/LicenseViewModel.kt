/*
 * Finds the library whose uniqueId matches the id in the navigation route and exposes it as a
 * StateFlow for the license screen. The route id is read once from SavedStateHandle. Invoking the
 * use case from UseCaseFactory yields the library list, and the first match, or null when none
 * matches, becomes the state.
 */
package tv.tok.visselkobe.feature.license.ui.screen.license

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import tv.tok.visselkobe.core.model.LibraryModel
import tv.tok.visselkobe.feature.license.ui.navigation.licensescreen.LicenseRoute
import di.usecase.UseCaseFactory

@HiltViewModel
class LicenseViewModel @Inject constructor(
    private val usecaseProvider: UseCaseFactory,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    internal val libraries: StateFlow<LibraryModel?> =
        flowOf(savedStateHandle.toRoute<LicenseRoute>().uniqueId)
            .map { uniqueId ->
                usecaseProvider.getLicenseUseCase()().firstOrNull { library ->
                    library.uniqueId == uniqueId
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(stopTimeoutMillis = 5_000), null)
}
