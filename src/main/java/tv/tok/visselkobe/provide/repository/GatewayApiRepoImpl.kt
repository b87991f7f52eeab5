/*
 * Repository that fetches attendance logs for a service and year and maps each entry to
 * AttendanceLog.
 */
package tv.tok.visselkobe.provide.repository

import data.mapper.toAttendanceLog
import tv.tok.visselkobe.core.model.AttendanceLog
import repository.GatewayApiRepository
import datasource.GatewayApiDataSource

class GatewayApiRepoImpl(private val dataSource: GatewayApiDataSource): GatewayApiRepository {

    override suspend fun attendances(serviceId: Int, year: Int): List<AttendanceLog> {
        // The order of the response is kept. An empty response yields an empty list.
        val attendanceLogs = dataSource.fetchAttendances(serviceId, year).attendanceLogs
        return attendanceLogs.map { it.toAttendanceLog() }
    }

}
