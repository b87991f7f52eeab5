package tv.tok.visselkobe.feature.settings.screen.language

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import resources.Strings
import tv.tok.visselkobe.core.designsystem.extension.stringResources
import tv.tok.visselkobe.core.model.Language

// Label shown inside the confirm button of the language setting screen
internal val languageConfirmButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResources(resource = Strings.confirm),
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 24.sp,
    )
}

// Preview content with English selected as both languages
internal val languageSettingPreviewContent: @Composable () -> Unit = {
    LanguageSettingContent(Language.EN, Language.EN)
}
