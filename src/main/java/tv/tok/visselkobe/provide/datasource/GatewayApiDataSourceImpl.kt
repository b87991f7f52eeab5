/*
 * Fetches attendance records for a service id and year from the gateway API, adding an
 * authorization value built from the token that IdsdkTool holds.
 */
package tv.tok.visselkobe.provide.datasource

import datasource.GatewayApiDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import datasource.responses.AttendancesResponse
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.provide.datasource.api.GatewayApiService

class GatewayApiDataSourceImpl(
    private val gatewayApiService: GatewayApiService,
    private val ioDispatcher: CoroutineDispatcher,
) : GatewayApiDataSource {

    override suspend fun fetchAttendances(
        serviceId: Int,
        year: Int,
    ): AttendancesResponse =
        withContext(ioDispatcher) {
            val accessToken = IdsdkTool.getInstance().readRaeAccessToken()
            // The header value is the token after "OAuth2 " and a space, so a token abc is sent as
            // "OAuth2 abc".
            gatewayApiService.attendances(
                authentication = "OAuth2 $accessToken",
                serviceId = serviceId,
                year = year,
            )
        }
}
