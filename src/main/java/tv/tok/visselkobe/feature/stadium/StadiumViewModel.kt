/*
 * Exposes stadium buttons as read-only state. The list starts empty and is filled once by a
 * coroutine that init launches, which asks the app-config use case for the buttons. If that fails,
 * the error is logged and the list keeps its previous value.
 */
package tv.tok.visselkobe.feature.stadium

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import tv.tok.visselkobe.core.model.StadiumButtonModel
import di.usecase.UseCaseFactory

class StadiumViewModel(private val usecaseProvider: UseCaseFactory) : ViewModel() {
  private val mutableButtons = MutableStateFlow<List<StadiumButtonModel>>(emptyList())
  val buttons: StateFlow<List<StadiumButtonModel>> = mutableButtons.asStateFlow()

  /**
   * Loading starts at construction, so collectors first see the empty list and then at most one
   * replacement; there is no retry.
   */
  init {
    loadButtons()
  }

  private fun loadButtons() {
    viewModelScope
        .launch {
          try {
            mutableButtons.value = usecaseProvider.getAppConfigUseCase().getStadiumButtons()
          } catch (e: Exception) {
            Timber.tag("VK.Stadium").e(e.stackTraceToString(), "Error loading dynamic buttons")
          }
        }
  }
}
