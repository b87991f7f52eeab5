/*
 * Key-value store for saved state, with typed get and set, a per-key flow of changes, and scoped
 * MutableValue creation.
 */
package tv.tok.visselkobe.core.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface SavedStateStore {
    operator fun <T> set(key: String, value: T)
    fun <T> createState(viewModelScope: CoroutineScope, key: String, defaultValue: T): MutableValue<T>
    fun <T> observe(key: String): Flow<T>
    operator fun <T> get(key: String): T?
}
