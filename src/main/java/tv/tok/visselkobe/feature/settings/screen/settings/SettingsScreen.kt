/*
 * Draws the settings page: a top bar with a back button over a scrolling list of tappable rows,
 * one for notifications and one for language. SettingsRoute is the public entry and passes its
 * three navigation callbacks straight to the private SettingsScreen, which gives one to the bar
 * and one to each row. No state is kept here; every tap simply calls the matching callback. Two
 * previews render a single row and the whole screen with empty default callbacks.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package tv.tok.visselkobe.feature.settings.screen.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import tv.tok.visselkobe.R

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tv.tok.visselkobe.core.designsystem.component.NavigationIcon
import tv.tok.visselkobe.core.designsystem.component.VisselAppBar
import tv.tok.visselkobe.core.designsystem.theme.VisselColorPalette

@Composable
fun SettingsRoute(
    navigationBack: () -> Unit,
    navigateToNotification: () -> Unit,
    navigateToLanguage: () -> Unit,
) = SettingsScreen(
    navigationBack = navigationBack,
    navigateToNotification = navigateToNotification,
    navigateToLanguage = navigateToLanguage,
)


/**
 * The empty default callbacks let the preview call this with no arguments, while SettingsRoute
 * always supplies all three.
 */
@Composable
private fun SettingsScreen(
    navigationBack: () -> Unit = {},
    navigateToNotification: () -> Unit = {},
    navigateToLanguage: () -> Unit = {},
) {

    Scaffold(
        topBar = {
            VisselAppBar(
                title = stringResource(id = R.string.settings).uppercase(),
                navigationIcon = NavigationIcon.VisibleNavigationIcon.Back,
                navigationClick = navigationBack,
            )
        },
    ) {paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .consumeWindowInsets(paddingValues)
                .background(color = VisselColorPalette.Surface),
        ) {
            item {
                // Leaves a 15dp strip of Surface colour above the first row.
                Spacer(modifier = Modifier.height(15.dp))
            }
            item{
                CommonSettingItem(
                    text = stringResource(id = R.string.notification),
                    action = navigateToNotification
                )
            }
            item{
                CommonSettingItem(
                    text = stringResource(id = R.string.language),
                    action = navigateToLanguage
                )
            }
        }

    }
}

@Composable
private fun CommonSettingItem(
    text : String,
    action : () ->Unit = {}
){
    // Making the Box clickable at full width means a tap anywhere across the row, not only on the
    // text or the arrow, runs the action.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = VisselColorPalette.OnSurface)
            .clickable(
                onClick = { action() }
            ) ,
        contentAlignment = Alignment.CenterStart,

    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        ) {
            Text(
                text = text,
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .weight(1f),
                color = VisselColorPalette.Secondary,
                fontWeight = FontWeight.W400 ,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            Image(
                painter = painterResource(id = R.drawable.arrow_right),
                contentDescription = null
            )
        }

        // Aligned to the bottom of the Box, the divider overlays the row's lower edge without
        // adding height, separating stacked rows.
        Divider(
            color = VisselColorPalette.White,
            modifier = Modifier
                .align(Alignment.BottomCenter)
        )

    }
}
@Composable
@Preview(showBackground = true)
private fun CommonSettingItemPreview(){
    // Uses a literal label, so the preview does not depend on string resources.
    CommonSettingItem(text = "Notifications Setting")
}

@Composable
@Preview(showBackground = true)
private fun SettingsScreenPreview(

){
    SettingsScreen()
}
