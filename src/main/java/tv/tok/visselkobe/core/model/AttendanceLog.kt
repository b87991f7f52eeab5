/*
 * Attendance record holding a nullable type code and attendance timestamp.
 */
package tv.tok.visselkobe.core.model

import java.util.Date

data class AttendanceLog(
    val type: Int?,
    val attendDatetime: Date?,
)
