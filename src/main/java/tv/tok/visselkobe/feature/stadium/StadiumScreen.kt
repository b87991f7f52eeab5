/*
 * Renders the stadium screen: a map image that opens an in-app web page, then server-provided
 * buttons laid out two per row, then a fixed row of two payment-app buttons. The public overload
 * collects the view model's button list as state and passes it to a private stateless overload, so
 * each new list recomposes the grid. Each remote button picks an image size from screen density,
 * and its image and destination title from the passed language code. Both button overloads draw
 * through one shared card that sets the aspect ratio, elevation and click handling.
 */
package tv.tok.visselkobe.feature.stadium

import android.util.DisplayMetrics
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import tv.tok.visselkobe.core.designsystem.theme.VisselBackground
import tv.tok.visselkobe.core.model.StadiumButtonModel
import java.util.Locale

@Composable
internal fun StadiumScreen(
    viewModel: StadiumViewModel = hiltViewModel(),
    onLaunchAppOrStore: (String) -> Unit,
    onLaunchInnerWeb: (Title, Url, Boolean) -> Unit,
    language: String,
) {
    // collectAsState with no initial value needs a StateFlow, so the first composition already
    // sees the current list instead of an empty placeholder.
    val buttons by viewModel.buttons.collectAsState()
    StadiumScreen(
        language = language,
        buttons = buttons,
        onLaunchAppOrStore = onLaunchAppOrStore,
        onLaunchInnerWeb = onLaunchInnerWeb
    )
}

@Composable
private fun StadiumScreen(
    language: String,
    buttons: List<StadiumButtonModel>,
    onLaunchAppOrStore: (String) -> Unit,
    onLaunchInnerWeb: (Title, Url, Boolean) -> Unit,
) {
    // Read here because the clickable lambda below is not composable and cannot read LocalContext
    // itself.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Padding comes before aspectRatio, so the 20dp bottom gap sits outside the 16:9 box
        // rather than squeezing the image.
        Image(
            painter = painterResource(id = R.drawable.img_stadium_map),
            contentDescription = null,
            modifier = Modifier
                .padding(0.dp, 0.dp, 0.dp, 20.dp)
                .aspectRatio(16f / 9f)
                .fillMaxWidth()
                .shadow(3.dp)
                .clickable {
                    onLaunchInnerWeb(Title(context.getString(R.string.stadium_map_title)), Url("https://platinumaps.jp/r/noevir-stadium/app"), false)
                },
        )

        if (buttons.isNotEmpty()) {
            // chunked(2) splits the list into rows; five buttons give rows of 2, 2 and 1.
            buttons.chunked(2).forEachIndexed { index, rowButtons ->
                ButtonSection {
                    rowButtons.forEach {
                        StadiumButton(
                            modifier = Modifier.weight(1f),
                            imageUrl = when (pickImageVariant()) {
                                ImageVariant.SMALL -> selectImage(it.imageSmallUrl, it.imageSmallUrlEN, language)
                                ImageVariant.MEDIUM -> selectImage(it.imageMediumUrl, it.imageMediumUrlEN, language)
                                ImageVariant.LARGE -> selectImage(it.imageLargeUrl, it.imageLargeUrlEN, language)
                            },
                            contentDescription = "${it.title} - ${it.subtitle}",
                            onClick = { onLaunchInnerWeb(Title(selectText(it.destinationTitle, it.destinationTitleEn, language)), Url(it.destinationUrl), false) }
                        )
                    }
                    // Chunks hold at most two items, so this only fires for a lone final button;
                    // the weighted Spacer takes the other half so that button stays half width
                    // instead of stretching across the row.
                    if (index == buttons.chunked(2).lastIndex && rowButtons.size % 2 != 0) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
        // Shown whether or not the remote list is empty; each button passes a package name to
        // onLaunchAppOrStore.
        ButtonSection {
            StadiumButton(
                modifier = Modifier.weight(1f),
                imageId = R.drawable.img_rakuten_pay,
                contentDescription = "rakuten pay",
                onClick = { onLaunchAppOrStore("jp.co.rakuten.pay") }
            )
            StadiumButton(
                modifier = Modifier.weight(1f),
                imageId = R.drawable.img_edy,
                contentDescription = "edy edyapp",
                onClick = { onLaunchAppOrStore("jp.edy.edyapp") }
            )
        }
    }
}

/**
 * Children give themselves weight(1f) so every button in a row gets an equal share of the width
 * left after the 8dp gaps.
 */
@Composable
private fun ButtonSection(content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}

@Composable
private fun StadiumButton(
    modifier: Modifier = Modifier,
    @DrawableRes imageId: Int,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    ButtonCard(modifier = modifier, onClick = onClick) {
        Image(
            painter = painterResource(id = imageId),
            contentDescription = contentDescription,
        )
    }
}

@Composable
private fun StadiumButton(
    modifier: Modifier = Modifier,
    imageUrl: String?,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    ButtonCard(modifier = modifier, onClick = onClick) {
        AsyncImage(
            modifier = Modifier.fillMaxSize(),
            model = imageUrl,
            contentDescription = contentDescription,
        )
    }
}

@Composable
private fun ButtonCard(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    // The card's height comes from its weighted width through the 167:87 ratio, so each row's
    // height follows the screen width.
    Card(
        modifier = modifier
            .clickable(onClick = onClick)
            .aspectRatio(167f / 87f),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        shape = RectangleShape,
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
    ) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            content()
        }
    }
}

// Chooses the image size that matches the screen density.
@Composable
private fun pickImageVariant(): ImageVariant =
    when (LocalContext.current.resources.displayMetrics.densityDpi) {
        // Only exact matches pick a non-default size: a 120 dpi screen gets SMALL and a 240 dpi
        // screen gets LARGE, while 160, 320 or 480 dpi all fall through to MEDIUM.
        DisplayMetrics.DENSITY_LOW -> ImageVariant.SMALL
        DisplayMetrics.DENSITY_HIGH -> ImageVariant.LARGE
        else -> ImageVariant.MEDIUM
    }

/**
 * English is chosen only when the code equals "en" and the EN URL is non-blank; "en" with a blank
 * EN URL falls back to the jp image.
 */
private fun selectImage(jpImg: String, enImg: String, currentLanguage: String): String =
    if (currentLanguage == Locale.ENGLISH.language && enImg.isNotBlank()) enImg else jpImg

private fun selectText(jpText: String, enText: String, currentLanguage: String): String =
    if (currentLanguage != Locale.JAPAN.language) enText else jpText

/**
 * Draws only the themed background with no content, so the preview needs no view model.
 */
@Preview(showBackground = true)
@Composable
private fun StadiumScreenPreview() {
    VisselBackground {
    }
}
