/*
 * Adapts a SavedStateHandle to SavedStateStore: keyed reads and writes go straight to the handle,
 * and changes to an entry arrive as a Flow built from its LiveData.
 */
package tv.tok.visselkobe.core.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class SavedStateStoreImpl(
    private val savedStateHandle: SavedStateHandle,
) : SavedStateStore {
    override fun <T> set(key: String, value: T) {
        savedStateHandle[key] = value
    }

    /**
     * Each state it creates holds this store and the given scope.
     */
    override fun <T> createState(
        viewModelScope: CoroutineScope,
        key: String,
        defaultValue: T,
    ): MutableValue<T> = SavedStateFlowImpl(
        viewModelScope, this, key, defaultValue
    )

    override fun <T> observe(key: String): Flow<T> =
        savedStateHandle.getLiveData<T>(key).asFlow()

    /**
     * Gives null when the key is absent; the cast to T is unchecked.
     */
    override fun <T> get(key: String): T? {
        return savedStateHandle[key]
    }
}
