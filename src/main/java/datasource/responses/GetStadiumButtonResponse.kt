/*
 * Kotlinx-serializable response holding a nullable version string and a nullable Button list.
 */
package datasource.responses

import kotlinx.serialization.Serializable

@Serializable
data class GetStadiumButtonResponse(
    val version: String?,
    val buttons: List<Button>?
)
