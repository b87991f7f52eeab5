/*
 * Exposes one saved-state entry as a MutableValue whose reads come from an in-memory StateFlow.
 * Writes go only to the store, and a coroutine in the given scope copies each value the store
 * emits for the key back into the flow.
 */
package tv.tok.visselkobe.core.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SavedStateFlowImpl<T>(
    private val viewModelScope: CoroutineScope,
    private val savedStateHandle: SavedStateStore,
    private val key: String,
    defaultValue: T
) : MutableValue<T> {
    /**
     * Starts from the stored value, or defaultValue when the key is absent or null.
     */
    private val flow: MutableStateFlow<T> = MutableStateFlow(savedStateHandle[key] ?: defaultValue)

    init {
        observeSavedState()
    }

    private fun observeSavedState() {
        viewModelScope.launch {
            savedStateHandle.observe<T>(key).collect { newValue ->
                flow.value = newValue
            }
        }
    }

    override var value: T
        get() = flow.value
        set(value) {
            // The flow picks up the new value through observeSavedState
            savedStateHandle[key] = value
        }
}
