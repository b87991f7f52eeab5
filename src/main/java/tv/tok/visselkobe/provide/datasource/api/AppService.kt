/*
 * Retrofit endpoints that each GET one fixed JSON file: match-day event, stadium buttons and the
 * Android update version. Each is a suspend call that returns the parsed response type.
 */
package tv.tok.visselkobe.provide.datasource.api

import retrofit2.http.GET
import datasource.responses.GetMatchDayEventResponse
import datasource.responses.GetStadiumButtonResponse
import datasource.responses.UpdateResponse

interface AppService {

    @GET("mypage/matchday_event.json")
    suspend fun getMatchDayEvent(): GetMatchDayEventResponse

    @GET("stadium/vk_stadium_production_v3.json")
    suspend fun getStadiumButton(): GetStadiumButtonResponse

    @GET("forceUpdate/android_version_production.json")
    suspend fun getUpdateVersion(): UpdateResponse
}
