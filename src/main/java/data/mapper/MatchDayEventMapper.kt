/*
 * Maps a match-day event response to a MatchDayEvent, turning null strings into empty ones and
 * treating external as false unless it is explicitly true.
 */
package data.mapper

import java.text.SimpleDateFormat
import java.util.Locale

import datasource.responses.GetMatchDayEventResponse
import tv.tok.visselkobe.core.model.MatchDayEvent

internal fun GetMatchDayEventResponse.MatchdayEvent.toMatchDayEvent(): MatchDayEvent {
    // Timestamps are read in the default time zone, and malformed text throws ParseException.
    val df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
    return MatchDayEvent(
        this.buttonImageURL.orEmpty(),
        this.buttonImageURLEN.orEmpty(),
        this.destinationExternal == true,
        this.destinationTitle.orEmpty(),
        this.destinationTitleEN.orEmpty(),
        this.destinationURL,
        this.destinationURLEN,
        this.from?.let{df.parse(it)},
        this.to?.let{df.parse(it)}
    )
}
