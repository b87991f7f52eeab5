/*
 * Holds one attendance log entry as Gson maps it from JSON: "attend_datetime" stays an unparsed
 * string, and "type" is an int that keeps its default of 0 when the key is absent.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

public class AttendanceLogModel {

    @SerializedName("attend_datetime")
    private String attendDatetime;

    @SerializedName("type")
    private int type;

    public String getAttendDatetime() {
        return attendDatetime;
    }

    public int getType() {
        return type;
    }

    public void setAttendDatetime(String attendDatetime) {
        this.attendDatetime = attendDatetime;
    }

    public void setType(int type) {
        this.type = type;
    }

}
