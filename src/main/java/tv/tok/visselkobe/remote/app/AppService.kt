/*
 * Declares two suspending GET endpoints, relative to the base URL, that return decoded banner
 * models, so callers must invoke them from coroutines.
 */
package tv.tok.visselkobe.remote.app

import retrofit2.http.GET
import tv.tok.visselkobe.model.MyPageBannerResponse
import tv.tok.visselkobe.model.ScheduleBannerResponse

interface AppService {
    @GET("mypage/banner_contents.json")
    suspend fun getNotEnrollmentBanner(): MyPageBannerResponse

    @GET("matches/team_schedule_contents.json")
    suspend fun getScheduleBanner(): ScheduleBannerResponse
}
