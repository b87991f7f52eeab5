/*
 * Declares suspend lookups of the match-day event, stadium buttons and update version;
 * AppRepositoryInterface is only another name for the same interface.
 */
package repository

import tv.tok.visselkobe.core.model.MatchDayEvent
import tv.tok.visselkobe.core.model.StadiumButtonModel
import tv.tok.visselkobe.core.model.UpdateModel

interface AppRepository2 {
    suspend fun getMatchDayEvent(): MatchDayEvent
    suspend fun getStadiumButton(): List<StadiumButtonModel>
    suspend fun getUpdateVersion(): UpdateModel
}

typealias AppRepositoryInterface = AppRepository2
