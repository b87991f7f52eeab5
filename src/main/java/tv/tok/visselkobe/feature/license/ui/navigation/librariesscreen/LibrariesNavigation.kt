/*
 * Adds the libraries destination, keyed by LibrariesRoute, to a navigation graph, passing both
 * callbacks to the screen.
 */
package tv.tok.visselkobe.feature.license.ui.navigation.librariesscreen

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import tv.tok.visselkobe.core.model.LibraryModel

fun NavGraphBuilder.librariesScreen(
    navigationBack: () -> Unit,
    onItemClick: (LibraryModel) -> Unit
) {
    composable<LibrariesRoute> {
        // Written in full because the screen composable has the same name as the route object.
        tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesRoute(
            navigationBack = navigationBack,
            onItemClick = onItemClick,
        )
    }
}
