/*
 * Retrofit endpoint for stamp-card attendances, resolved against the base URL keyed by
 * GatewayRoute.
 */
package tv.tok.visselkobe.provide.datasource.api

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import datasource.responses.AttendancesResponse
import baseurl.BaseUrlKey
import app.route.GatewayRoute

@BaseUrlKey(type = GatewayRoute::class)
interface GatewayApiService {
    /**
     * Every call sends the fixed client id header. The caller passes the full Authorization value,
     * plus service_id and year as query parameters.
     */
    @Headers("X-Client-Id: api-jp-weldetor")
    @GET("visselapp/stamp-cards/attendances")
    suspend fun attendances(@Header("Authorization") authentication: String, @Query("service_id") serviceId: Int, @Query("year") year: Int): AttendancesResponse
}
