/*
 * Adds a click modifier that keeps the usual enabled flag, accessibility label, role and click
 * callback but passes a null indication, so pressing the element shows no ripple or other visual
 * feedback.
 */
package tv.tok.visselkobe.core.designsystem.extension

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.semantics.Role

/**
 * Remove clickEffect on Composable
 */
fun Modifier.noEffectClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // composed plus remember keeps one interaction source per call site across recompositions
    // instead of a fresh one on each pass.
    val interactionSource = remember { MutableInteractionSource() }
    clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = onClick,
    )
}
