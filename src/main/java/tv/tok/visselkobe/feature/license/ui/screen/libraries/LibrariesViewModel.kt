/*
 * Loads the library models through the license use case in the view model's coroutine scope and
 * publishes them through a read-only state flow.
 */
package tv.tok.visselkobe.feature.license.ui.screen.libraries

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.tok.visselkobe.core.model.LibraryModel
import di.usecase.UseCaseFactory

class LibrariesViewModel(
    private val usecaseProvider: UseCaseFactory
) : ViewModel() {

    /**
     * Starts as an empty list, so observers see no entries until the use case returns.
     */
    private val librariesState = MutableStateFlow<List<LibraryModel>>(emptyList())
    val libraries: StateFlow<List<LibraryModel>> = librariesState.asStateFlow()

    init {
        // Loads the library list once when the view model is created
        viewModelScope.launch {
            librariesState.value = usecaseProvider.getLicenseUseCase()()
        }
    }
}
