/*
 * Adds the license destination to a navigation graph and opens it with a type-safe route that
 * carries a library's uniqueId.
 */
package tv.tok.visselkobe.feature.license.ui.navigation.licensescreen

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import tv.tok.visselkobe.core.model.LibraryModel

fun NavGraphBuilder.licenseScreen(
    navigationBack: () -> Unit
) {
    composable<LicenseRoute> {
        // The full package path is needed because this package's route class is also named
        // LicenseRoute.
        tv.tok.visselkobe.feature.license.ui.screen.license.LicenseRoute(navigationBack = navigationBack)
    }
}

fun NavController.navigateToLibrary(library: LibraryModel, navOptions: NavOptions? = null) {
    navigate(LicenseRoute(library.uniqueId), navOptions)
}
