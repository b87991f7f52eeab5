/*
 * Shows the license texts of one library in a scrolling list under an app bar with a back button.
 * LicenseRoute reads the library from LicenseViewModel and passes it, with the back callback, to
 * LicenseScreen. While the library is null, only the app bar is drawn. Each license becomes a
 * LicenseItem, with black dividers between them and spacers at the top and bottom.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package tv.tok.visselkobe.feature.license.ui.screen.license

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.tok.visselkobe.core.designsystem.component.NavigationIcon
import tv.tok.visselkobe.core.designsystem.component.VisselAppBar
import tv.tok.visselkobe.core.designsystem.theme.Black
import tv.tok.visselkobe.core.model.LibraryModel
import tv.tok.visselkobe.core.model.LicenseModel

@Composable
internal fun LicenseItem(license: LicenseModel) {
    // A null licenseContent shows as empty text instead of being skipped, so its slot and the
    // dividers around it still appear.
    Text(modifier = Modifier.padding(horizontal = 16.dp), text = license.licenseContent.orEmpty())
}

@Composable
internal fun LicenseRoute(
    viewModel: LicenseViewModel = hiltViewModel(),
    navigationBack: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // view model's WhileSubscribed flow can stop when the screen is in the background.
    LicenseScreen(
        library = viewModel.libraries.collectAsStateWithLifecycle().value,
        navigationBack = navigationBack,
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Suppress("LambdaParameterEventTrailing")
@Composable
internal fun LicenseScreen(
    library: LibraryModel?,
    navigationBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            VisselAppBar(
                title = library?.name.orEmpty().uppercase(),
                navigationIcon = NavigationIcon.VisibleNavigationIcon.Back,
                navigationClick = navigationBack,
            )
        },
    ) { paddingValues ->
        library ?: return@Scaffold
        // consumeWindowInsets marks the scaffold padding as consumed, so inset-aware children
        // inside the list do not pad for the same insets again.
        LazyColumn(Modifier.fillMaxSize().padding(paddingValues).consumeWindowInsets(paddingValues)) {
            item { Spacer(Modifier.height(8.dp)) }
            val licenses = library.licenses
            items(licenses.size) { index ->
                LicenseItem(licenses[index])
                // A divider goes only between items. With 3 licenses, indexes 0 and 1 get one and
                // index 2 does not. An empty list adds only the two spacers.
                if (index != licenses.size - 1) {
                    Divider(
                        color = Black,
                        modifier = Modifier.padding(vertical = 24.dp),
                    )
                }
            }
            item { Spacer(Modifier.height(32.dp)) }
        }
    }
}
