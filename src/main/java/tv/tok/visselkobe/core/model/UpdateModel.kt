/*
 * Carries the update message text plus the forced-update and latest version strings.
 */
package tv.tok.visselkobe.core.model

data class UpdateModel(
    val updateText: String,
    val forceUpdateVersion: String,
    val latestVersion: String
)
