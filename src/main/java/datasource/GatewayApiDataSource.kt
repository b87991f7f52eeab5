/*
 * Fetches the attendances of one service id and year in a single suspending call.
 */
package datasource

import datasource.responses.AttendancesResponse

interface GatewayApiDataSource {
    suspend fun fetchAttendances(serviceId: Int, year: Int): AttendancesResponse
}
