/*
 * Registers the settings screen in the navigation graph and passes the three navigation callbacks
 * straight through to the screen composable.
 */
package tv.tok.visselkobe.feature.settings.navigation.settings

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

fun NavGraphBuilder.addSettingsScreen(
    navigationBack: () -> Unit,
    navigateToNotification: () -> Unit,
    navigateToLanguage: () -> Unit
) {
    composable<SettingsRoute> {
        // The fully qualified name is needed because SettingsRoute in this package is the route
        // object.
        tv.tok.visselkobe.feature.settings.screen.settings.SettingsRoute(
            navigationBack = navigationBack,
            navigateToNotification = navigateToNotification,
            navigateToLanguage = navigateToLanguage
        )
    }
}
