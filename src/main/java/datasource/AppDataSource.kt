/*
 * Fetches three app-level documents, the match-day event, the stadium button and the update
 * version, each through its own suspending call.
 */
package datasource

import datasource.responses.GetMatchDayEventResponse
import datasource.responses.GetStadiumButtonResponse
import datasource.responses.UpdateResponse

interface AppDataSource {
    suspend fun getMatchDayEvent(): GetMatchDayEventResponse
    suspend fun getStadiumButton(): GetStadiumButtonResponse
    suspend fun getUpdateVersion(): UpdateResponse
}
