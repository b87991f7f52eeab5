/*
 * MatchPlayer holds one player's sequence number, jersey and last name for a match. It converts to
 * and from an Android Parcel by field position and to and from JSON by key through JsonHelper,
 * with a schema version written and checked. equals and hashCode compare all three fields.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player taking part in a match.
 */
public class MatchPlayer implements Parcelable, JsonSerializable {
    /**
     * An int, while jersey is kept as a string in both forms.
     */
    public int sequence;
    public String jersey;
    public String lastName;

    /**
     * Leaves sequence at 0 and both strings null.
     */
    MatchPlayer() { }

    /**
     * writeToJSON writes this value, and readJSON checks it before reading fields.
     */
    private static int schemaVersion = 1;

    public static final Parcelable.Creator<MatchPlayer> CREATOR = new Parcelable.Creator<MatchPlayer>() {
        @Override
        public MatchPlayer createFromParcel(Parcel source) {
            return new MatchPlayer(source);
        }

        @Override
        public MatchPlayer[] newArray(int size) {
            return new MatchPlayer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method is public and overwrites all three fields from the parcel's current position.
     * Its order, int then two strings, must match writeToParcel.
     */
    public void readParcel(Parcel source) {
        sequence = source.readInt();
        jersey = source.readString();
        lastName = source.readString();
    }

    MatchPlayer(Parcel source) {
        readParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors readParcel. The flags argument is unused.
        dest.writeInt(sequence);
        dest.writeString(jersey);
        dest.writeString(lastName);
    }

    /**
     * Builds players from JSON. A JSONException from readJSON passes to the caller.
     */
    public static final CacheableCreator<MatchPlayer> CACHEABLE_CREATOR = new CacheableCreator<MatchPlayer>() {
        @Override
        public MatchPlayer createFromJSON(JSONObject json) throws JSONException {
            return new MatchPlayer(json);
        }

        @Override
        public MatchPlayer[] newArray(int size) {
            return new MatchPlayer[size];
        }
    };

    MatchPlayer(JSONObject json) throws JSONException {
        readJSON(json);
    }

    /**
     * Read (deserialize) this match player from a JSON object.
     * @param json The JSON object.
     * @throws JSONException If the object cannot be read.
     */
    public void readJSON(JSONObject json) throws JSONException {
        // The version check comes before any field is assigned.
        JsonHelper.checkVersion(json, schemaVersion);
        sequence = JsonHelper.optInt(json, "sequence");
        jersey = JsonHelper.optString(json, "jersey");
        lastName = JsonHelper.optString(json, "lastName");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Needs the exact same class. The strings compare null-safely.
        MatchPlayer that = (MatchPlayer) o;
        return sequence == that.sequence
                && Objects.equals(jersey, that.jersey)
                && Objects.equals(lastName, that.lastName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sequence, jersey, lastName);
    }

    @Override
    public String toString() {
        return "MatchPlayer{" +
                "sequence=" + sequence +
                ", jersey='" + jersey + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }

    @Override
    public void writeToJSON(JSONObject json) throws JSONException {
        // The version goes first, and the keys match the ones readJSON looks up.
        JsonHelper.putVersion(json, schemaVersion);
        JsonHelper.putInt(json, "sequence", sequence);
        JsonHelper.putString(json, "jersey", jersey);
        JsonHelper.putString(json, "lastName", lastName);
    }
}
