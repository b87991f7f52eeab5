/*
 * Shows a language picker whose labels follow the language currently highlighted, so the screen
 * previews a choice before it is confirmed. LanguageSettingRoute reads language, isFromSettings
 * and finished from the view model. It passes selectLanguage to the radio rows and wraps
 * confirmLanguage with a tracking event. Tapping a row only calls selectLanguage; the OK button
 * sends the event and then confirms. The route navigates back once finished reads true, and both
 * the back handling and the app bar icon depend on isRoot.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package tv.tok.visselkobe.feature.settings.screen.language

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import java.util.Locale
import tv.tok.visselkobe.PageViewTracker
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.designsystem.component.NavigationIcon
import tv.tok.visselkobe.core.designsystem.component.VisselAppBar
import tv.tok.visselkobe.core.designsystem.component.emptyAction
import tv.tok.visselkobe.core.designsystem.extension.ProvideLocalResource
import tv.tok.visselkobe.core.designsystem.extension.getLocalResource
import tv.tok.visselkobe.core.designsystem.extension.noEffectClickable
import tv.tok.visselkobe.core.designsystem.extension.stringResources
import tv.tok.visselkobe.core.designsystem.theme.onSurface
import tv.tok.visselkobe.core.designsystem.theme.onSurfaceVariant
import tv.tok.visselkobe.core.designsystem.theme.primary
import tv.tok.visselkobe.core.designsystem.theme.surfaceLowest
import tv.tok.visselkobe.core.model.Language

/**
 * Connects the view model to the stateless screen. isFromSettings is passed as isRoot, so when it
 * is true the screen hides the back icon and ignores system back presses.
 */
@Composable
internal fun LanguageSettingRoute(
    viewModel: LanguageSettingViewModel = hiltViewModel(),
    navigationBack: () -> Unit,
) {
    LanguageSettingScreen(
        isRoot = viewModel.isFromSettings,
        language = viewModel.language,
        selectLanguage = viewModel::selectLanguage,
        navigationBack = navigationBack,
        confirmSelect = {
            // Report the confirmed language before applying it
            val label = when (viewModel.language) {
                // This when has no else branch, so it must cover every Language value. A new
                // Language value will not compile here until it is given its own tracking label.
                Language.JP -> "LanguageSetting_Jp"
                Language.EN -> "LanguageSetting_En"
            }
            PageViewTracker.forElement("Menu", label).send()
            viewModel.confirmLanguage()
        },
    )

    // Keyed on finished, so the effect restarts each time the flag changes. It navigates only on a
    // pass where finished is true, so a change from false to true triggers one navigationBack.
    LaunchedEffect(viewModel.finished) {
        if (viewModel.finished) {
            navigationBack()
        }
    }
}

/**
 * Holds no state of its own. The highlighted language comes in as a parameter, and taps leave
 * through selectLanguage and confirmSelect. The defaults are empty lambdas so previews can call it
 * with only isRoot and language.
 */
@Composable
private fun LanguageSettingScreen(
    isRoot: Boolean,
    language: Language,
    selectLanguage: (Language) -> Unit = {},
    navigationBack: () -> Unit = {},
    confirmSelect: () -> Unit = {},
) {
    // Back presses are ignored on the root screen
    BackHandler { if (!isRoot) navigationBack() }

    // Wraps the whole scaffold in ProvideLocalResource with a Locale chosen from the highlighted
    // language: EN maps to Locale.ENGLISH and JP to Locale.JAPAN. Every stringResources lookup
    // below runs inside this provider, including the uppercased title.
    ProvideLocalResource(locale = when(language) {
        Language.EN -> Locale.ENGLISH
        Language.JP -> Locale.JAPAN
    }) {
        // The scaffold's padding is applied and then consumed as window insets before
        // verticalScroll. This keeps the scrolling column below the top bar.
        Scaffold(
            topBar = {
                VisselAppBar(
                    title = stringResources(id = R.string.language_preference).uppercase(),
                    navigationIcon = if (isRoot) NavigationIcon.None else NavigationIcon.VisibleNavigationIcon.Back,
                    navigationClick = if (isRoot) emptyAction() else navigationBack
                )
            },
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .consumeWindowInsets(paddingValues)
                    .background(surfaceLowest)
                    .verticalScroll(rememberScrollState())
            ) {
                Text(
                    text = stringResources(id = R.string.language),
                    color = onSurface,
                    modifier = Modifier.padding(20.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 22.sp,
                )

                // Both rows receive the same currentLanguage, and each compares it with its own
                // fixed language. With JP highlighted, this row shows radio_selected and the EN
                // row shows radio_unselected.
                LanguageRadioItem(
                    language = Language.JP,
                    currentLanguage = language,
                    action = selectLanguage,
                )

                Spacer(modifier = Modifier.height(20.dp))

                LanguageRadioItem(
                    language = Language.EN,
                    currentLanguage = language,
                    action = selectLanguage,
                )

                Spacer(modifier = Modifier.height(30.dp))

                Text(
                    text = stringResources(id = R.string.which_one_is_this_language),
                    color = onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 20.dp),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraLight,
                    lineHeight = 20.sp,
                )

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = stringResources(id = R.string.select_before_yuu_is_the_language),
                    color = onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 20.dp),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraLight,
                    lineHeight = 20.sp,
                )

                Spacer(modifier = Modifier.height(30.dp))

                // Pressing OK does not change the language directly. It only calls confirmSelect,
                // which the route uses to log the label and then call confirmLanguage.
                Button(
                    onClick = { confirmSelect() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary,
                        contentColor = surfaceLowest),
                    shape = RoundedCornerShape(2.dp),
                    contentPadding = PaddingValues(vertical = 12.dp),
                ) {
                    Text(text = stringResources(id = R.string.ok))
                }

                Spacer(modifier = Modifier.height(30.dp))
            }
        }
    }
}

/**
 * The whole padded row is the click target through noEffectClickable, and it always reports its
 * own language. Tapping the row that is already selected calls action again with the same value.
 */
@Composable
private fun LanguageRadioItem(
    language: Language,
    currentLanguage: Language,
    modifier: Modifier = Modifier,
    action: (Language) -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .noEffectClickable { action(language) }
            .padding(horizontal = 20.dp),
    ) {
        // contentDescription is null, so the selected state is shown only by which drawable is
        // drawn.
        Image(
            painter = painterResource(
                if (language == currentLanguage) R.drawable.radio_selected
                else R.drawable.radio_unselected
            ),
            contentDescription = null,
        )

        Spacer(modifier = Modifier.width(12.dp))

        // The label comes from toStringId and is resolved through stringResources, like the other
        // texts inside the screen's provider.
        Text(
            text = stringResources(id = language.toStringId()),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 22.sp,
        )
    }
}

/**
 * Gives each Language the string resource for its own name. Like the when in the route, it has no
 * else branch, so a new Language value needs a branch here too.
 */
@StringRes
@Composable
private fun Language.toStringId(): Int = when (this) {
    Language.JP -> R.string.japanese
    Language.EN -> R.string.english
}

/**
 * Rendered once for each preview locale. It always highlights JP and uses isRoot false, so the
 * back icon is visible.
 */
@Preview(locale = "ja")
@Preview(locale = "en")
@Composable
private fun LanguageSettingScreenPreview() {
    LanguageSettingScreen(
        isRoot = false,
        language = Language.JP
    )
}

@Preview(locale = "ja")
@Composable
private fun LanguageRadioItemPreview() {
    // Provides the context's resources through getLocalResource, then nests ProvideLocalResource
    // with Locale.JAPAN. The EN row is drawn unselected against a current language of JP.
    CompositionLocalProvider(getLocalResource() provides LocalContext.current.resources) {
        ProvideLocalResource(
            locale = Locale.JAPAN,
            content = {
                LanguageRadioItem(language = Language.EN, currentLanguage = Language.JP)
            }
        )
    }
}
