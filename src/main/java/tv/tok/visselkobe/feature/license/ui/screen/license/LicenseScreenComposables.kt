/*
 * Provides two spacers of fixed height, 16 dp and 70 dp, as composable lambdas with a lazy-item
 * receiver.
 */
package tv.tok.visselkobe.feature.license.ui.screen.license

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object LicenseScreenComposables {
    /**
     * Its type matches a lazy list item's content, so it can be passed straight in as an item.
     */
    val spacerItemSmall: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(16.dp)
        )
    }
    val spacerItemLarge: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(70.dp)
        )
    }
}
