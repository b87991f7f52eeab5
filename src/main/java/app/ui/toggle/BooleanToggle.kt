/*
 * Converts a Boolean into a two-state ToggleableState; Indeterminate is never produced.
 */
package app.ui.toggle

import androidx.compose.ui.state.ToggleableState

fun Boolean.toToggleableState(): ToggleableState =
    if (this) ToggleableState.On else ToggleableState.Off
