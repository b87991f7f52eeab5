package data.mapper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import datasource.responses.AttendancesResponse
import tv.tok.visselkobe.core.model.AttendanceLog

/**
 * Maps an attendance log response to an [AttendanceLog].
 *
 * Uses [SimpleDateFormat] to parse the timestamp string into a [java.util.Date].
 */
internal fun AttendancesResponse.AttendanceLog.toAttendanceLog(): AttendanceLog {
    val date: Date? =
        this.attendDatetime?.let {
            // A null timestamp gives a null date, but a malformed one throws ParseException out of
            // this mapper.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.getDefault()).parse(it)
        }
    return AttendanceLog(
        type = this.type,
        attendDatetime = date,
    )
}
