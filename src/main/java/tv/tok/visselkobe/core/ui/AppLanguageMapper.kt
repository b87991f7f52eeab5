/*
 * Contract for binding a translation listener to a lifecycle and for reloading the language map.
 */
package tv.tok.visselkobe.core.ui

import androidx.lifecycle.LifecycleOwner

interface AppLanguageMapper {
    fun bindLife(owner: LifecycleOwner, listener: TranslationListener)
    suspend fun refreshMap(forceUpdate: Boolean = true)
}
