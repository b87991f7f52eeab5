/*
 * Hosts a Compose navigation graph that opens on one of three screens chosen by StartDestination
 * and slides screens in and out horizontally. Every back action goes through popOrFinish, which
 * pops the stack when a screen lies beneath and otherwise calls the caller's finish callback. The
 * settings screen's notification action leaves the graph by sending an event on BridgeBus rather
 * than navigating.
 */
package tv.tok.visselkobe.feature.bridge

import android.content.Intent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import tv.tok.visselkobe.core.designsystem.navigation.BridgeBus
import tv.tok.visselkobe.core.designsystem.navigation.BridgeEvent
import tv.tok.visselkobe.feature.license.ui.navigation.librariesscreen.LibrariesRoute
import tv.tok.visselkobe.feature.license.ui.navigation.librariesscreen.librariesScreen
import tv.tok.visselkobe.feature.license.ui.navigation.licensescreen.licenseScreen
import tv.tok.visselkobe.feature.license.ui.navigation.licensescreen.navigateToLibrary
import tv.tok.visselkobe.feature.settings.navigation.language.LanguageRoute
import tv.tok.visselkobe.feature.settings.navigation.language.languageScreen
import tv.tok.visselkobe.feature.settings.navigation.language.navigateToLanguage
import tv.tok.visselkobe.feature.settings.navigation.settings.SettingsRoute
import tv.tok.visselkobe.feature.settings.navigation.settings.addSettingsScreen

@Composable
fun VisselNavHost(
    modifier: Modifier = Modifier,
    startDestination: StartDestination,
    finish: (resultCode: Int?, data: Intent?) -> Unit,
) {
    val navController = rememberNavController()

    // Pushing slides the new screen in from the right and the old one out to the left; popping
    // runs the same slides in the opposite direction.
    NavHost(
        navController = navController,
        startDestination = when (startDestination) {
            StartDestination.Libraries -> LibrariesRoute
            StartDestination.Settings -> SettingsRoute
            // LanguageRoute is built as a new instance here, while the other two routes are used
            // without a constructor call.
            StartDestination.LanguageSetting -> LanguageRoute()
        },
        modifier = modifier,
        enterTransition = { slideInHorizontally { it } },
        exitTransition = { slideOutHorizontally { -it } },
        popEnterTransition = { slideInHorizontally { -it } },
        popExitTransition = { slideOutHorizontally { it } },
    ) {
        librariesScreen(
            navigationBack = { navController.popOrFinish(finish = finish) },
            onItemClick = navController::navigateToLibrary
        )
        licenseScreen(
            navigationBack = { navController.popOrFinish(finish = finish) }
        )
        addSettingsScreen(
            navigationBack = { navController.popOrFinish(finish = finish) },
            navigateToNotification = { BridgeBus.send(BridgeEvent.GoToNotificationScreen) },
            navigateToLanguage = navController::navigateToLanguage
        )
        // Only this back action passes resultCode -1; the other screens leave it null, so finish
        // receives null from them.
        languageScreen(
            navigationBack = { navController.popOrFinish(resultCode = -1, finish = finish) }
        )
    }
}

// Pops back while a screen stands under the current one; otherwise hands the result to [finish].
private fun NavController.popOrFinish(
    resultCode: Int? = null,
    data: Intent? = null,
    finish: (resultCode: Int?, data: Intent?) -> Unit,
) {
    // When LanguageSetting is the start destination, previousBackStackEntry is null, so back calls
    // finish(-1, null) instead of popping.
    if (previousBackStackEntry != null) popBackStack()
    else finish(resultCode, data)
}
