/*
 * Renders a fan-zone section in Compose: a bold title, then content items laid out two per row,
 * each showing an image chosen for the screen density. configFanZoneView installs this in a
 * ComposeView and sends each tap to one of three callbacks. Wallpaper entries go to openWallpaper
 * with the wallpaper title in the app's locale. External destinations go to openBrowser with the
 * URL. All others go to openWebView with a title chosen by AppState.languageCode.
 */
package tv.tok.visselkobe.ui.fragments.home

import android.util.DisplayMetrics
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.util.Consumer
import coil.compose.AsyncImage
import java.util.Locale
import res.Strings
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.core.designsystem.extension.getLocalResource
import tv.tok.visselkobe.core.designsystem.extension.rememberApplicationResource
import tv.tok.visselkobe.core.designsystem.extension.stringResources
import tv.tok.visselkobe.core.designsystem.theme.VisselColorPalette
import tv.tok.visselkobe.model.Content

/**
 * A null item still draws a Spacer with the same modifier, so it keeps its weighted half of the
 * row and the lone last image does not stretch.
 */
@Composable
private fun FanZoneItemOrSpacer(modifier: Modifier = Modifier,
                                densityDpi: Int?,
                                item: Content.ContentsItem?, onClick: (Content.ContentsItem) -> Unit) {
    if (item == null) {
        Spacer(modifier)
    } else {
        // Only low, medium and high densities have their own image; any other value or null, such
        // as 480 on an xxhdpi screen, falls back to the medium URL.
        val imageURL = when (densityDpi) {
            DisplayMetrics.DENSITY_MEDIUM -> item.imageMediumURL
            DisplayMetrics.DENSITY_HIGH -> item.imageLargeURL
            DisplayMetrics.DENSITY_LOW -> item.imageSmallURL
            else -> item.imageMediumURL
        }

        // The fixed 1.66 ratio makes the height follow from the weighted width, so both cells in a
        // row stay equally tall.
        AsyncImage(
            model = imageURL,
            contentDescription = null,
            modifier = modifier
                .aspectRatio(1.66f)
                .clickable {
                    onClick(item)
                },
        )
    }
}

@Composable
private fun FanZoneView(modifier: Modifier = Modifier, items: Array<Content.ContentsItem>,
                onClick: (Content.ContentsItem) -> Unit = {}) {
    Column(modifier = modifier.padding(horizontal = 10.dp), verticalArrangement = Arrangement.Top) {
        Text(text = stringResource(id = Strings.fanZoneTitle), style = TextStyle(color = VisselColorPalette.Surface, fontSize = 14.sp, fontWeight = FontWeight.Bold))
        Spacer(Modifier.width(10.dp))
        // Resources may be null, which leaves imageType null and every image at the medium URL.
        val resources = getLocalResource().current
        val imageType = resources?.displayMetrics?.densityDpi

        // Two items per row; an odd count leaves the last slot empty
        val rowsCount = if (items.size % 2 == 0) items.size/2 else (items.size/2)+1
        // With 5 items, rowsCount is 5/2+1 = 3; the last row reads index 4 and a null at index 5.
        // An empty array gives no rows, only the title.
        repeat(rowsCount) { index ->
            val firstIndex = index * 2
            val firstItem = items.getOrNull(firstIndex)

            val secondIndex = firstIndex + 1
            val secondItem = items.getOrNull(secondIndex)

            Row(
                modifier = Modifier.fillMaxWidth()) {
                // Equal weights split the row width left after the 8dp gap evenly between the two
                // cells.
                FanZoneItemOrSpacer(modifier = Modifier.weight(1f),
                    densityDpi = imageType, item = firstItem, onClick = onClick)
                Spacer(Modifier.width(8.dp))
                FanZoneItemOrSpacer(modifier = Modifier.weight(1f),
                    densityDpi = imageType, item = secondItem, onClick = onClick)
            }

            if (index == 0) {
                Spacer(Modifier.width(8.dp))
            }
        }
    }
}

fun configFanZoneView(composeView: ComposeView, contentsItems: Array<Content.ContentsItem>,
                      openWallpaper: Consumer<String>, openWebView: WebViewOpener, openBrowser: Consumer<String>) {
    composeView.setContent {
        // Wallpaper entries are recognised by their Japanese destination title
        val jpWallpaperTitle =
            stringResources(rememberApplicationResource(locale = Locale.JAPAN), Strings.wallpaperTitle)
        FanZoneView(modifier = Modifier.fillMaxWidth(), items = contentsItems, onClick =  { item ->
            if (item.destinationTitle == jpWallpaperTitle) {
                // The title handed on comes from the context's current locale, not from the item.
                val title = composeView.context.getString(Strings.wallpaperTitle)
                openWallpaper.accept(title)
            } else {
                // Only a Japanese language code uses destinationTitle; every other code uses the
                // English field.
                val title = if (Locale.JAPAN.language == AppState.languageCode) {
                    item.destinationTitle
                } else {
                    item.destinationTitleEN
                }

                // The browser receives just the URL, so the chosen title is used only for the web
                // view.
                if (item.isDestinationExternal) {
                    openBrowser.accept(item.destinationURL)
                } else {
                    openWebView.open(item.destinationURL, title!!)
                }
            }
        })
    }
}
