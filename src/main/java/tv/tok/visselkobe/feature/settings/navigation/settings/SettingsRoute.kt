/*
 * A serializable, argument-free destination that identifies the settings screen for type-safe
 * navigation.
 */
package tv.tok.visselkobe.feature.settings.navigation.settings

import kotlinx.serialization.Serializable

@Serializable
data object SettingsRoute
