/*
 * One license of a library; its text may be null.
 */
package tv.tok.visselkobe.core.model

data class LicenseModel(
    val licenseContent: String?
)
