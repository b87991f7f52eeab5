/*
 * Backs ViewModel properties with a MutableValue from a SavedStateStore, made in viewModelScope
 * and keyed by the given key or the property name; asSavedStateStore adapts a SavedStateHandle
 * into such a store.
 */
package tv.tok.visselkobe.core.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * This lambda is the property's getter, so each read calls createState again.
 */
fun <T, VB : ViewModel> SavedStateStore.savedStateFlowOf(
    key: String? = null,
    defaultValue: T,
): ReadOnlyProperty<VB, MutableValue<T>> = ReadOnlyProperty { viewModel, property ->
    createSavedStateFlow(key, defaultValue, viewModel, property)
}

private fun <T, VB : ViewModel> SavedStateStore.createSavedStateFlow(
    key: String?,
    defaultValue: T,
    viewModel: VB,
    property: KProperty<*>,
): MutableValue<T> = createState(
    viewModel.viewModelScope, key ?: property.name, defaultValue
)

fun SavedStateHandle.asSavedStateStore(): SavedStateStore = SavedStateStoreImpl(this)
