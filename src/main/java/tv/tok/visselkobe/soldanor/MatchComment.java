/*
 * MatchComment holds one commentary entry for a match: an id, a numeric sort time, a display time,
 * a description and an icon. It moves between Android Parcels and JSON objects the same way Match
 * does. The parcel path writes and reads in a fixed order, and the JSON path uses keys under a
 * schema version.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commentary for a soccer match.
 */
public class MatchComment implements Parcelable, JsonSerializable {
    /**
     * Both JSON methods store this field under the key "id", not "commentId".
     */
    public long commentId;
    /**
     * An int kept beside the time string. Comparing these ints orders comments numerically,
     * whereas the string time compares as text.
     */
    public int sortableTime;
    public String time;
    public String description;
    public String icon;

    /**
     * Leaves numbers at 0 and strings at null.
     */
    MatchComment() { }

    /**
     * writeToJSON writes this value, and readJSON passes it to JsonHelper.checkVersion first.
     */
    private static int schemaVersion = 1;

    public static final Parcelable.Creator<MatchComment> CREATOR = new Parcelable.Creator<MatchComment>() {
        @Override
        public MatchComment createFromParcel(Parcel source) {
            return new MatchComment(source);
        }

        @Override
        public MatchComment[] newArray(int size) {
            return new MatchComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Icon comes before description here and in writeToParcel. The two must keep the same order
     * because parcel values are read by position.
     */
    private void readParcel(Parcel source) {
        commentId = source.readLong();
        sortableTime = source.readInt();
        time = source.readString();
        icon = source.readString();
        description = source.readString();
    }

    MatchComment(Parcel source) {
        readParcel(source);
    }

    /**
     * Mirrors readParcel field for field. The flags argument is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(commentId);
        dest.writeInt(sortableTime);
        dest.writeString(time);
        dest.writeString(icon);
        dest.writeString(description);
    }

    public static final CacheableCreator<MatchComment> CACHEABLE_CREATOR = new CacheableCreator<MatchComment>() {
        @Override
        public MatchComment createFromJSON(JSONObject json) throws JSONException {
            return new MatchComment(json);
        }

        @Override
        public MatchComment[] newArray(int size) {
            return new MatchComment[size];
        }
    };

    MatchComment(JSONObject json) throws JSONException {
        readJSON(json);
    }

    /**
     * Read (deserialize) this comment from a JSON object.
     * @param json The JSON object.
     * @throws JSONException If the object cannot be read.
     */
    public void readJSON(JSONObject json) throws JSONException {
        JsonHelper.checkVersion(json, schemaVersion);
        // Reads the long id from the "id" key, matching writeToJSON.
        commentId = JsonHelper.optLong(json, "id");
        sortableTime = JsonHelper.optInt(json, "sortableTime");
        time = JsonHelper.optString(json, "time");
        icon = JsonHelper.optString(json, "icon");
        description = JsonHelper.optString(json, "description");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Requires the exact same class. String fields compare null-safely.
        MatchComment that = (MatchComment) o;
        return commentId == that.commentId
                && sortableTime == that.sortableTime
                && Objects.equals(time, that.time)
                && Objects.equals(description, that.description)
                && Objects.equals(icon, that.icon);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, which keeps equal objects hashing equally.
        return Objects.hash(commentId, sortableTime, time, description, icon);
    }

    @Override
    public String toString() {
        return "MatchComment{" +
                "id=" + commentId +
                ", sortableTime=" + sortableTime +
                ", time='" + time + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }

    @Override
    public void writeToJSON(JSONObject json) throws JSONException {
        JsonHelper.putVersion(json, schemaVersion);
        JsonHelper.putLong(json, "id", commentId);
        JsonHelper.putInt(json, "sortableTime", sortableTime);
        JsonHelper.putString(json, "time", time);
        JsonHelper.putString(json, "icon", icon);
        JsonHelper.putString(json, "description", description);
    }
}
