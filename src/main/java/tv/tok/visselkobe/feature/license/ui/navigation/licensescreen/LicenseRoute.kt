/*
 * Serializable navigation route whose uniqueId becomes the argument that identifies the library.
 */
package tv.tok.visselkobe.feature.license.ui.navigation.licensescreen

import kotlinx.serialization.Serializable

@Serializable
data class LicenseRoute(val uniqueId: String)
