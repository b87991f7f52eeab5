/*
 * Match-day button data: default and EN variants of image, title and URL, plus optional from and
 * to dates.
 */
package tv.tok.visselkobe.core.model

import java.util.Date

data class MatchDayEvent(
    val buttonImageURL: String,
    val buttonImageURLEN: String,
    val destinationExternal: Boolean,
    val destinationTitle: String,
    val destinationTitleEN: String,
    val destinationURL: String?,
    val destinationURLEN: String?,
    val from: Date?,
    val to: Date?,
)
