/*
 * Kotlinx-serializable model for a response with an optional event and a version string; every
 * property is nullable, so JSON nulls decode to null.
 */
package datasource.responses

import kotlinx.serialization.Serializable

@Serializable
data class GetMatchDayEventResponse(
    val matchdayEvent: MatchdayEvent?,
    val version: String?
) {
    /**
     * Image, title and URL fields each have a twin with the EN suffix.
     */
    @Serializable
    data class MatchdayEvent(
        val buttonImageURL: String?,
        val buttonImageURLEN: String?,
        val destinationExternal: Boolean?,
        val destinationTitle: String?,
        val destinationTitleEN: String?,
        val destinationURL: String?,
        val destinationURLEN: String?,
        val from: String?,
        val to: String?
    )
}
