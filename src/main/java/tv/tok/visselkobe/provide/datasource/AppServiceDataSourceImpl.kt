/*
 * Adapts AppService to the AppDataSource contract: the match-day event, stadium button and
 * update-version requests each go straight to the matching service call, with no caching, mapping
 * or error handling, so service exceptions reach the caller.
 */
package tv.tok.visselkobe.provide.datasource

import datasource.AppDataSource
import datasource.responses.GetMatchDayEventResponse
import datasource.responses.GetStadiumButtonResponse
import datasource.responses.UpdateResponse
import tv.tok.visselkobe.provide.datasource.api.AppService

class AppServiceDataSourceImpl(
    private val service: AppService,
) : AppDataSource {

    override suspend fun getMatchDayEvent(): GetMatchDayEventResponse =
        service.getMatchDayEvent()

    override suspend fun getStadiumButton(): GetStadiumButtonResponse =
        service.getStadiumButton()

    override suspend fun getUpdateVersion(): UpdateResponse =
        service.getUpdateVersion()
}
