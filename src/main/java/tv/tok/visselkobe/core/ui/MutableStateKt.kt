/*
 * Delegates a property to a SavedStateHandle entry: when the delegate is set up, a
 * SavedStateProperty is built for the given key, or for the property's name if the key is null.
 */
package tv.tok.visselkobe.core.ui

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

fun <T> SavedStateHandle.mutableStateOf(
    defaultValue: T,
    key: String? = null,
) = PropertyDelegateProvider<Any?, SavedStateProperty<T>> { thisRef, property ->
    createMutableState(key, defaultValue, thisRef, property)
}

private fun <T> SavedStateHandle.createMutableState(
    key: String?,
    defaultValue: T,
    thisRef: Any?,
    property: KProperty<*>,
): SavedStateProperty<T> = SavedStateProperty<T>(this, key ?: property.name, defaultValue)
