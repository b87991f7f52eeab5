/*
 * Chooses the ViewModel factory for a composable. An owner that exposes a default factory gets one
 * built by ViewModelFactories from that factory and the current saved-state registry owner. Any
 * other owner gets null.
 */
package viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import factory.ViewModelFactories
import kotlin.PublishedApi

@PublishedApi
@Composable
internal fun resolveViewModelFactory(
    owner: ViewModelStoreOwner
): ViewModelProvider.Factory? = if (owner is HasDefaultViewModelProviderFactory) {
    ViewModelFactories.create(
        LocalSavedStateRegistryOwner.current,
        owner.defaultViewModelProviderFactory,
    )
} else {
    null
}
