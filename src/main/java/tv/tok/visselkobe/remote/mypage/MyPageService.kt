/*
 * Declares the Retrofit endpoints used by MyPageRepository. The courses path is relative to the
 * factory's base URL. The news and stamp-banner requests carry absolute URLs, which replace that
 * base.
 */
package tv.tok.visselkobe.remote.mypage

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Url
import tv.tok.visselkobe.model.Courses
import tv.tok.visselkobe.model.NewsResponse
import tv.tok.visselkobe.model.StampBanner

interface MyPageService {
    /**
     * This is a relative path, so Retrofit joins it to the base URL passed to
     * ApiFactory.createService.
     */
    @GET("clubapp/subs-users/courses")
    @Headers(
        "X-Client-Id: YOUR_CLIENT_ID",
        "Content-Type: application/json",
        "connect_timeout: 30000",
        "read_timeout: 30000",
        "write_timeout: 30000"
    )
    suspend fun getCourses(
        @Header("Authorization") authorization: String?
    ): Courses

    @GET("https://www.club.example/fc/news/api/")
    suspend fun getNewsData(
        @Query("year") year: Int,
        @Query("type") type: String
    ): NewsResponse

    // スタンプバナー設定を取得する。
    @GET
    suspend fun getStampBanner(
        @Url url: String? = "https://app.club.example/media/club/mypage/stamp.json"
    ): StampBanner
}
