/*
 * Displays a scrollable list of library names below an app bar with a back button. LibrariesRoute
 * reads the list from LibrariesViewModel as lifecycle-aware state and hands it to the stateless
 * LibrariesScreen, which can also be driven directly with a fixed list. Tapping a row passes its
 * LibraryModel to onItemClick, and the back button calls navigationBack.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package tv.tok.visselkobe.feature.license.ui.screen.libraries

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.designsystem.component.NavigationIcon
import tv.tok.visselkobe.core.designsystem.component.VisselAppBar
import tv.tok.visselkobe.core.designsystem.theme.PrimaryTextColor
import tv.tok.visselkobe.core.model.LibraryModel

@Composable
public fun LibrariesRoute(viewModel: LibrariesViewModel = hiltViewModel(), navigationBack: () -> Unit, onItemClick: (LibraryModel) -> Unit) {
    // Collection pauses while the lifecycle is below STARTED, and each newly emitted list
    // recomposes the screen.
    val libs by viewModel.libraries.collectAsStateWithLifecycle()

    LibrariesScreen(libs, navigationBack, onItemClick)
}

@Composable
public fun LibrariesScreen(libs: List<LibraryModel>, navigationBack: () -> Unit, onItemClick: (LibraryModel) -> Unit) {
    // The app bar's space comes back as paddingValues; the LazyColumn applies them and consumes
    // those insets so inset-aware children do not add them again.
    Scaffold(
        topBar = {
            VisselAppBar(
                titleResId = R.string.libraries_title,
                navigationIcon = NavigationIcon.VisibleNavigationIcon.Back,
                navigationClick = navigationBack,
            )
        },
        content = { paddingValues: PaddingValues ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .consumeWindowInsets(paddingValues),
            ) {
                // Leading header item above the list
                item {
                    // Puts 8dp of space above the first row; with an empty list only this spacer
                    // is shown.
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // No key is given, so rows are identified by position.
                items(libs) { library ->
                    LibraryItem(library = library, modifier = Modifier.clickable { onItemClick(library) })
                }
            }
        },
    )
}

@Composable
private fun LibraryItem(library: LibraryModel, modifier: Modifier = Modifier) {
    // Clickable arrives first in the modifier chain, so the tap area covers the full width and the
    // 13dp vertical padding, not just the text.
    Text(
        text = library.name,
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 16.dp, vertical = 13.dp),
        color = PrimaryTextColor,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
    )
}
