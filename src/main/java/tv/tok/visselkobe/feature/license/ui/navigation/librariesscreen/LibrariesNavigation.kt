package tv.tok.visselkobe.feature.license.ui.navigation.librariesscreen

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import tv.tok.visselkobe.core.model.LibraryModel
import tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesScreen

fun NavGraphBuilder.librariesScreen(
    navigationBack: () -> Unit,
    onItemClick: (LibraryModel) -> Unit
) {
    // This destination is matched by the LibrariesRoute type, so navigating to LibrariesRoute
    // opens this screen.
    composable<LibrariesRoute> {
        LibrariesScreen(
            navigationBack = navigationBack,
            onItemClick = onItemClick,
        )
    }
}
