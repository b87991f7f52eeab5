/*
 * Maps an attendance JSON payload through kotlinx.serialization into a list of logs, each holding
 * a nullable timestamp string and a nullable integer type.
 */
package datasource.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Class used to map JSON response to Kotlin.
 */
@Serializable
@SerialName("tv.tok.visselkobe.core.datasource.responses.AttendancesResponse")
data class AttendancesResponse(
    @SerialName("attendance_logs") val attendanceLogs: List<AttendanceLog>,
) {
    /**
     * Both fields accept an explicit JSON null, which decodes to Kotlin null.
     */
    @Serializable
    @SerialName("tv.tok.visselkobe.core.datasource.responses.AttendancesResponse.AttendanceLog")
    data class AttendanceLog(
        @SerialName("attend_datetime") val attendDatetime: String?,
        val type: Int?,
    )
}
