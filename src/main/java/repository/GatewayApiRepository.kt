/*
 * Declares a suspend lookup of attendance logs by service id and year; getAttendanceLogs just
 * forwards to attendances.
 */
package repository

import tv.tok.visselkobe.core.model.AttendanceLog

interface GatewayApiRepository {
    suspend fun attendances(serviceId: Int, year: Int): List<AttendanceLog>

    suspend fun getAttendanceLogs(serviceId: Int, year: Int) = attendances(serviceId, year)
}

typealias GatewayApiRepositoryInterface = GatewayApiRepository
