/*
 * MatchEvent holds one event in a match: an id, a display time and a numeric sort time, a type, up
 * to two players with their ids, and a side. Like the other match types, it converts to and from
 * an Android Parcel by field position and to and from JSON by key through JsonHelper. equals and
 * hashCode use every instance field.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an event in a match.
 */
public class MatchEvent implements Parcelable, JsonSerializable {
    /**
     * Both JSON methods store this field under the key "id".
     */
    public String eventId;
    public String time;
    /**
     * The numeric counterpart of time. Ordering by these ints gives numeric order, where the time
     * string compares as text.
     */
    public int sortableTime;
    public String type;
    public String player1;
    public String player1Id;
    public String player2;
    public String player2Id;
    public String side;

    /**
     * Leaves all strings null and sortableTime at 0.
     */
    MatchEvent() { }

    /**
     * writeToJSON writes this value, and readJSON passes it to JsonHelper.checkVersion before
     * reading fields.
     */
    private static int schemaVersion = 1;

    /**
     * Android locates this field by name. Each call builds an event through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<MatchEvent> CREATOR = new Parcelable.Creator<MatchEvent>() {
        @Override
        public MatchEvent createFromParcel(Parcel source) {
            return new MatchEvent(source);
        }

        @Override
        public MatchEvent[] newArray(int size) {
            return new MatchEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method is public, so calling it on an existing event overwrites every field with the
     * values at the parcel's current position. The int sits between two strings, and the order
     * must mirror writeToParcel exactly.
     */
    public void readParcel(Parcel source) {
        eventId = source.readString();
        time = source.readString();
        sortableTime = source.readInt();
        type = source.readString();
        player1 = source.readString();
        player1Id = source.readString();
        player2 = source.readString();
        player2Id = source.readString();
        side = source.readString();
    }

    MatchEvent(Parcel source) {
        readParcel(source);
    }

    /**
     * Writes in the same order readParcel reads. Reordering either side alone misassigns every
     * later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(time);
        dest.writeInt(sortableTime);
        dest.writeString(type);
        dest.writeString(player1);
        dest.writeString(player1Id);
        dest.writeString(player2);
        dest.writeString(player2Id);
        dest.writeString(side);
    }

    /**
     * Builds events from JSON. A JSONException from readJSON reaches the caller.
     */
    public static final CacheableCreator<MatchEvent> CACHEABLE_CREATOR = new CacheableCreator<MatchEvent>() {
        @Override
        public MatchEvent createFromJSON(JSONObject json) throws JSONException {
            return new MatchEvent(json);
        }

        @Override
        public MatchEvent[] newArray(int size) {
            return new MatchEvent[size];
        }
    };

    MatchEvent(JSONObject json) throws JSONException {
        readJSON(json);
    }

    /**
     * Read (deserialize) this match event from a JSON object.
     * @param json The JSON object.
     * @throws JSONException If the object cannot be read.
     */
    public void readJSON(JSONObject json) throws JSONException {
        JsonHelper.checkVersion(json, schemaVersion);
        // Reads the event id from "id", matching writeToJSON.
        eventId = JsonHelper.optString(json, "id");
        time = JsonHelper.optString(json, "time");
        sortableTime = JsonHelper.optInt(json, "sortableTime");
        type = JsonHelper.optString(json, "type");
        player1 = JsonHelper.optString(json, "player1");
        player1Id = JsonHelper.optString(json, "player1Id");
        player2 = JsonHelper.optString(json, "player2");
        player2Id = JsonHelper.optString(json, "player2Id");
        side = JsonHelper.optString(json, "side");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only an object of the same runtime class can be equal. Null strings compare as equal to
        // null.
        MatchEvent that = (MatchEvent) o;
        return sortableTime == that.sortableTime
                && Objects.equals(eventId, that.eventId)
                && Objects.equals(time, that.time)
                && Objects.equals(type, that.type)
                && Objects.equals(player1, that.player1)
                && Objects.equals(player1Id, that.player1Id)
                && Objects.equals(player2, that.player2)
                && Objects.equals(player2Id, that.player2Id)
                && Objects.equals(side, that.side);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, in any order, so equal events hash alike.
        return Objects.hash(eventId, time, sortableTime, type, player1, player1Id, player2, player2Id, side);
    }

    @Override
    public String toString() {
        return "MatchEvent{" +
                "id='" + eventId + '\'' +
                ", time='" + time + '\'' +
                ", sortableTime=" + sortableTime +
                ", type='" + type + '\'' +
                ", player1='" + player1 + '\'' +
                ", player1Id='" + player1Id + '\'' +
                ", player2='" + player2 + '\'' +
                ", player2Id='" + player2Id + '\'' +
                ", side='" + side + '\'' +
                '}';
    }

    @Override
    public void writeToJSON(JSONObject json) throws JSONException {
        // The version goes first, and the keys match the ones readJSON reads, including "id" for
        // eventId.
        JsonHelper.putVersion(json, schemaVersion);
        JsonHelper.putString(json, "id", eventId);
        JsonHelper.putString(json, "time", time);
        JsonHelper.putInt(json, "sortableTime", sortableTime);
        JsonHelper.putString(json, "type", type);
        JsonHelper.putString(json, "player1", player1);
        JsonHelper.putString(json, "player1Id", player1Id);
        JsonHelper.putString(json, "player2", player2);
        JsonHelper.putString(json, "player2Id", player2Id);
        JsonHelper.putString(json, "side", side);
    }
}
