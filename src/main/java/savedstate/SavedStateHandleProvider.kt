/*
 * Adapts a view model's SavedStateHandle into the SavedStateStore the screens use, creating a new
 * SavedStateStoreImpl around the handle on each call.
 */
package savedstate

import androidx.lifecycle.SavedStateHandle
import tv.tok.visselkobe.core.ui.SavedStateStore
import tv.tok.visselkobe.core.ui.SavedStateStoreImpl

object SavedStateHandleProvider {
    /**
     * The view model's saved state as the screens read and write it.
     */
    @JvmStatic
    fun provideSavedStateHandle(holder: SavedStateHandleHolder, handle: SavedStateHandle): SavedStateStore =
        SavedStateStoreImpl(handle)
}
