/*
 * Registers the language settings destination in a navigation graph and navigates to it through
 * the serializable route type.
 */
package tv.tok.visselkobe.feature.settings.navigation.language

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import tv.tok.visselkobe.feature.settings.screen.language.LanguageSettingRoute

fun NavGraphBuilder.languageScreen(navigationBack: () -> Unit) {
    composable<LanguageRoute> {
        LanguageSettingRoute(
            navigationBack = navigationBack
        )
    }
}

fun NavController.navigateToLanguage(navOptions: NavOptions? = null) {
    // Always marks the destination as non-root, overriding the route's default of true.
    navigate(LanguageRoute(isRoot = false), navOptions)
}
