/*
 * Wraps the "attendance_logs" JSON array as a list of AttendanceLogModel entries for Gson; the
 * getter hands back the held list itself, which stays null when the key is missing.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The attendance model fields.
 */
public class AttendanceModel {

    @SerializedName("attendance_logs")
    private List<AttendanceLogModel> attendanceLogs;

    public List<AttendanceLogModel> getAttendanceLogs() {
        return attendanceLogs;
    }

    public void setAttendanceLogs(List<AttendanceLogModel> attendanceLogs) {
        this.attendanceLogs = attendanceLogs;
    }

}
