package repository

import tv.tok.visselkobe.core.model.AttendanceLog

interface GatewayApiRepository {
    suspend fun attendances(serviceId: Int, year: Int): List<AttendanceLog>
}
