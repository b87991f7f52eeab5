package datasource.responses

import kotlinx.serialization.Serializable

/**
 * The version file of the content server; a missing key decodes as null.
 */
@Serializable
data class UpdateResponse(
    val updateText: String? = null,
    val forceUpdateVersion: String? = null,
    val latestVersion: String? = null,
)
