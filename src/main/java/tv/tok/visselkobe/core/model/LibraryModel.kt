/*
 * One library entry with its identifier, display name and licenses.
 */
package tv.tok.visselkobe.core.model

data class LibraryModel(
    val uniqueId: String,
    val name: String,
    val licenses: List<LicenseModel>
)
