/*
 * Loads attendance logs from the gateway repository and removes entries that share a type and
 * calendar day. It returns the list as a Notify, converting any Exception into a failure with
 * fromThrowable.
 */
package tv.tok.visselkobe.core.usecase.stamp

import repository.GatewayApiRepositoryInterface
import java.util.Calendar
import tv.tok.visselkobe.core.model.AttendanceLog
import tv.tok.visselkobe.core.model.Notify
import tv.tok.visselkobe.core.model.fromThrowable
import tv.tok.visselkobe.core.model.successOf

class GetAttendanceLogsUseCase(
    private val gatewayApiRepo: GatewayApiRepositoryInterface
) {
    suspend fun fetchAttendanceLogs(
        serviceId: Int = 1,
        year: Int = Calendar.getInstance().get(Calendar.YEAR)
    ): Notify<List<AttendanceLog>> {
        return try {
            val response = gatewayApiRepo.getAttendanceLogs(
                serviceId = serviceId,
                year = year
            )

            // ■ 同じ attendDatetime＆type の被りは排除したリストに変更
            val distinctList = response
                .distinctBy { Pair(it.type,it.attendDatetime?.let { time ->
                    val calendar = Calendar.getInstance()
                    // The key counts only year, month and day, so same-type logs on one day
                    // collapse to the first one. Null-dated logs of a type collapse to one as
                    // well.
                    calendar.time = time
                    "${calendar.get(Calendar.YEAR)}/${calendar.get(Calendar.MONTH)}/${calendar.get(Calendar.DAY_OF_MONTH)}"
                }) }
                .toList()

            distinctList.successOf()
        } catch (e: Exception) {
            e.fromThrowable()
        }
    }
}
