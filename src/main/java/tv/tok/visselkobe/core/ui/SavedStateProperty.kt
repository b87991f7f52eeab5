/*
 * Property delegate that serves reads from Compose state, so readers recompose on change. It also
 * mirrors each write into a SavedStateHandle under one key.
 */
package tv.tok.visselkobe.core.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateProperty<T>(
    private val savedStateHandle: SavedStateHandle,
    private val key: String,
    defaultValue: T
) : ReadWriteProperty<Any?, T> {

    /**
     * A stored null falls back to defaultValue; the handle is read only here.
     */
    private val state: MutableState<T> = mutableStateOf(savedStateHandle.get<T>(key) ?: defaultValue)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = state.value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        state.value = value
        // Runs after the state update, so reads already see the new value.
        savedStateHandle.set(key, value)
    }
}
