/*
 * Holds one row of a standings table: position, team identity and logo, match counts, goals,
 * points and qualification info. It moves that row between Android Parcels and version 1 JSON.
 * CREATOR and CACHEABLE_CREATOR each call a constructor that runs readFromParcel or readFromJSON
 * respectively. Parcel fields follow a fixed positional order, while JSON fields are keyed. Values
 * are stored as given; nothing here derives points from won, drawn or lost, or checks that played
 * equals their sum.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class StandingsEntry implements Parcelable, JsonSerializable {
  /**
   * Stamped on write and passed to checkVersion on read; it is 1 here, independent of the other
   * models' versions.
   */
  private static int jsonVersion = 1;

  /**
   * The field initializers make a fresh entry all zeros and nulls before either read method
   * overwrites every field.
   */
  public int position = 0;
  public String id = null;
  public String group = null;
  public String team = null;
  public String logoURL = null;
  public int played = 0;
  public int won = 0;
  public int drawn = 0;
  public int lost = 0;
  public int scored = 0;
  public int against = 0;
  public int points = 0;
  /**
   * The only field without public access; it is still read, written, compared and hashed like the
   * rest.
   */
  String qualify = null;
  /**
   * Kept separately from the qualify string; both travel in the parcel and the JSON, and nothing
   * here ties one to the other.
   */
  public int qualifyType = 0;

  public StandingsEntry() {}

  public static final Creator<StandingsEntry> CREATOR =
      new Creator<StandingsEntry>() {
        @Override
        public StandingsEntry createFromParcel(Parcel in) {
          return new StandingsEntry(in);
        }

        @Override
        public StandingsEntry[] newArray(int size) {
          return new StandingsEntry[size];
        }
      };

  public static final CacheableCreator<StandingsEntry> CACHEABLE_CREATOR =
      new CacheableCreator<StandingsEntry>() {
        @Override
        public StandingsEntry createFromJSON(JSONObject src) throws JSONException {
          return new StandingsEntry(src);
        }

        @Override
        public StandingsEntry[] newArray(int size) {
          return new StandingsEntry[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StandingsEntry tmp = (StandingsEntry) o;
    // The int fields are compared first, so a mismatch in the counts short-circuits before any
    // string comparison. The strings then use Objects.equals, which treats null on both sides as
    // equal.
    return position == tmp.position
        && played == tmp.played
        && won == tmp.won
        && drawn == tmp.drawn
        && lost == tmp.lost
        && scored == tmp.scored
        && against == tmp.against
        && points == tmp.points
        && qualifyType == tmp.qualifyType
        && Objects.equals(id, tmp.id)
        && Objects.equals(group, tmp.group)
        && Objects.equals(team, tmp.team)
        && Objects.equals(logoURL, tmp.logoURL)
        && Objects.equals(qualify, tmp.qualify);
  }

  @Override
  public int hashCode() {
    // Covers the same 14 fields that equals compares, so equal entries hash alike.
    return Objects.hash(
        position,
        id,
        group,
        team,
        logoURL,
        played,
        won,
        drawn,
        lost,
        scored,
        against,
        points,
        qualify,
        qualifyType);
  }

  @Override
  public String toString() {
    return "StandingsEntry{"
        + "position=" + this.position
        + ", id='" + this.id + "'"
        + ", group='" + this.group + "'"
        + ", team='" + this.team + "'"
        + ", logoURL='" + this.logoURL + "'"
        + ", played=" + this.played
        + ", won=" + this.won
        + ", drawn=" + this.drawn
        + ", lost=" + this.lost
        + ", scored=" + this.scored
        + ", against=" + this.against
        + ", points=" + this.points
        + ", qualify='" + this.qualify + "'"
        + ", qualifyType=" + this.qualifyType
        + "}";
  }

  /**
   * The ten ints use optInt and the four strings use optString; each key must match what
   * writeToJSON writes.
   */
  public void readFromJSON(JSONObject src) throws JSONException {
    JsonHelper.checkVersion(src, jsonVersion);
    this.position = JsonHelper.optInt(src, "position");
    this.id = JsonHelper.optString(src, "id");
    this.group = JsonHelper.optString(src, "group");
    this.team = JsonHelper.optString(src, "team");
    this.logoURL = JsonHelper.optString(src, "logoURL");
    this.played = JsonHelper.optInt(src, "played");
    this.won = JsonHelper.optInt(src, "won");
    this.drawn = JsonHelper.optInt(src, "drawn");
    this.lost = JsonHelper.optInt(src, "lost");
    this.scored = JsonHelper.optInt(src, "scored");
    this.against = JsonHelper.optInt(src, "against");
    this.points = JsonHelper.optInt(src, "points");
    this.qualify = JsonHelper.optString(src, "qualify");
    this.qualifyType = JsonHelper.optInt(src, "qualifyType");
  }

  @Override
  public void writeToJSON(JSONObject dst) throws JSONException {
    JsonHelper.putVersion(dst, jsonVersion);
    JsonHelper.putInt(dst, "position", this.position);
    JsonHelper.putString(dst, "id", this.id);
    JsonHelper.putString(dst, "group", this.group);
    JsonHelper.putString(dst, "team", this.team);
    JsonHelper.putString(dst, "logoURL", this.logoURL);
    JsonHelper.putInt(dst, "played", this.played);
    JsonHelper.putInt(dst, "won", this.won);
    JsonHelper.putInt(dst, "drawn", this.drawn);
    JsonHelper.putInt(dst, "lost", this.lost);
    JsonHelper.putInt(dst, "scored", this.scored);
    JsonHelper.putInt(dst, "against", this.against);
    JsonHelper.putInt(dst, "points", this.points);
    JsonHelper.putString(dst, "qualify", this.qualify);
    JsonHelper.putInt(dst, "qualifyType", this.qualifyType);
  }

  /**
   * The order is position, then the four strings id to logoURL, then seven ints from played to
   * points, then qualify and qualifyType. Reading an int where a string was written misreads every
   * later field.
   */
  private void readFromParcel(Parcel in) {
    this.position = in.readInt();
    this.id = in.readString();
    this.group = in.readString();
    this.team = in.readString();
    this.logoURL = in.readString();
    this.played = in.readInt();
    this.won = in.readInt();
    this.drawn = in.readInt();
    this.lost = in.readInt();
    this.scored = in.readInt();
    this.against = in.readInt();
    this.points = in.readInt();
    this.qualify = in.readString();
    this.qualifyType = in.readInt();
  }

  /**
   * Mirrors readFromParcel value for value; any reorder here must be made there as well.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.position);
    dest.writeString(this.id);
    dest.writeString(this.group);
    dest.writeString(this.team);
    dest.writeString(this.logoURL);
    dest.writeInt(this.played);
    dest.writeInt(this.won);
    dest.writeInt(this.drawn);
    dest.writeInt(this.lost);
    dest.writeInt(this.scored);
    dest.writeInt(this.against);
    dest.writeInt(this.points);
    dest.writeString(this.qualify);
    dest.writeInt(this.qualifyType);
  }

  StandingsEntry(Parcel in) {
    readFromParcel(in);
  }

  StandingsEntry(JSONObject src) throws JSONException {
    readFromJSON(src);
  }
}
