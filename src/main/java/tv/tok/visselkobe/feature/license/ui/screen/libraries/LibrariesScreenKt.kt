package tv.tok.visselkobe.feature.license.ui.screen.libraries

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lazy list item that adds 8dp of spacing.
internal val itemLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.size(8.dp))
}
