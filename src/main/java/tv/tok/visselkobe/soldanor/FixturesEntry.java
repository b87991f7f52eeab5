/*
 * Describes one fixture: match key, day, venue, competition, kick-off time, both teams, scores,
 * penalty scores and status. Every value except the kick-off Date is kept as a string. Entries
 * convert to and from a Parcel and a version-2 JSONObject, and the class also implements
 * Serializable. All 17 fields take part in equals, hashCode and toString. The parcel form stores
 * kick-off as epoch milliseconds, with 0 standing for null.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FixturesEntry implements Parcelable, JsonSerializable, Serializable {
  /**
   * isTBD reads this field, so it must be non-null before that call.
   */
  public String matchKey;

  public String matchDay;

  public String location;

  public String competition;

  /**
   * May be null; a Date compares by its millisecond value in equals.
   */
  public Date kickOffTimeUTC;

  public String homeTeamName;

  public String awayTeamName;

  public String homeTeamLogoURL;

  public String awayTeamLogoURL;

  public String homeTeamId;

  public String awayTeamId;

  /**
   * Scores are strings, so they compare as text: "01" and "1" are not equal.
   */
  public String homeScore;

  public String awayScore;

  public String status;

  public String localizedStatus;

  public String awayPkScore;

  public String homePkScore;

  /**
   * Stored by writeToJSON and expected by readFromJSON, so entries written here carry version 2.
   */
  private static int schemaVersion = 2;

  public static final Parcelable.Creator<FixturesEntry> CREATOR = new Parcelable.Creator<FixturesEntry>() {
    public FixturesEntry createFromParcel(Parcel in) {
      return new FixturesEntry(in);
    }

    public FixturesEntry[] newArray(int size) {
      return new FixturesEntry[size];
    }
  };

  /**
   * JSON counterpart to CREATOR: builds an entry through the JSONObject constructor, passing on
   * any JSONException.
   */
  public static final CacheableCreator<FixturesEntry> CACHEABLE_CREATOR = new CacheableCreator<FixturesEntry>() {
    public FixturesEntry createFromJSON(JSONObject json) throws JSONException {
      return new FixturesEntry(json);
    }

    public FixturesEntry[] newArray(int length) {
      return new FixturesEntry[length];
    }
  };

  /**
   * isTBD checks matchKey for this same text, written there as a literal.
   */
  public static final String TBD = "TBD";

  private void readFromParcel(Parcel parcel) {
    this.matchKey = parcel.readString();
    this.matchDay = parcel.readString();
    this.location = parcel.readString();
    this.competition = parcel.readString();
    long timeUTC = parcel.readLong();
    // writeToParcel stores 0 for a null date. Any value of 0 or below, even a real time at or
    // before the epoch, reads back as null.
    this.kickOffTimeUTC = timeUTC > 0L ? new Date(timeUTC) : null;
    this.homeTeamName = parcel.readString();
    this.awayTeamName = parcel.readString();
    this.homeTeamLogoURL = parcel.readString();
    this.awayTeamLogoURL = parcel.readString();
    this.homeTeamId = parcel.readString();
    this.awayTeamId = parcel.readString();
    this.homeScore = parcel.readString();
    this.awayScore = parcel.readString();
    this.status = parcel.readString();
    this.localizedStatus = parcel.readString();
    // Home penalty score before away, as in writeToParcel; the JSON methods use the opposite
    // order, which is harmless there only because JSON is keyed by name.
    this.homePkScore = parcel.readString();
    this.awayPkScore = parcel.readString();
  }

  /**
   * 0: the parceled form holds no file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || (getClass() != other.getClass())) {
      return false;
    }
    FixturesEntry that = (FixturesEntry) other;
    // Compares all 17 fields with null-safe Objects.equals, so any single differing field, such as
    // status, makes two entries unequal.
    return Objects.equals(this.matchKey, that.matchKey) && Objects.equals(this.matchDay, that.matchDay) && Objects.equals(this.location, that.location) && Objects.equals(this.competition, that.competition) && Objects.equals(this.kickOffTimeUTC, that.kickOffTimeUTC) && Objects.equals(this.homeTeamName, that.homeTeamName) && Objects.equals(this.awayTeamName, that.awayTeamName) && Objects.equals(this.homeTeamLogoURL, that.homeTeamLogoURL) && Objects.equals(this.awayTeamLogoURL, that.awayTeamLogoURL) && Objects.equals(this.homeTeamId, that.homeTeamId) && Objects.equals(this.awayTeamId, that.awayTeamId) && Objects.equals(this.homeScore, that.homeScore) && Objects.equals(this.awayScore, that.awayScore) && Objects.equals(this.status, that.status) && Objects.equals(this.localizedStatus, that.localizedStatus) && Objects.equals(this.homePkScore, that.homePkScore) && Objects.equals(this.awayPkScore, that.awayPkScore);
  }

  public int hashCode() {
    // Hashes the same 17 fields equals compares, so equal entries hash alike.
    return Objects.hash(this.matchKey, this.matchDay, this.location, this.competition, this.kickOffTimeUTC, this.homeTeamName, this.awayTeamName, this.homeTeamLogoURL, this.awayTeamLogoURL, this.homeTeamId, this.awayTeamId, this.homeScore, this.awayScore, this.status, this.localizedStatus, this.homePkScore, this.awayPkScore);
  }

  public boolean isTBD() {
    // Substring test anywhere in matchKey: "J1-TBD-03" gives true, "J1-03" false. A null matchKey
    // makes contains throw NullPointerException.
    return this.matchKey.contains("TBD");
  }

  public void readFromJSON(JSONObject json) throws JSONException {
    // Each key read below must match the key writeToJSON writes for that field, or a round trip
    // leaves the field empty.
    JsonSerializable.JsonHelper.checkVersion(json, schemaVersion);
    this.matchKey = JsonSerializable.JsonHelper.optString(json, "matchKey");
    this.matchDay = JsonSerializable.JsonHelper.optString(json, "matchDay");
    this.location = JsonSerializable.JsonHelper.optString(json, "location");
    this.competition = JsonSerializable.JsonHelper.optString(json, "competition");
    // The kick-off time goes through optDate, not optString, so it must pair with putDate in
    // writeToJSON.
    this.kickOffTimeUTC = JsonSerializable.JsonHelper.optDate(json, "kickOffTimeUTC");
    this.homeTeamName = JsonSerializable.JsonHelper.optString(json, "homeTeamName");
    this.awayTeamName = JsonSerializable.JsonHelper.optString(json, "awayTeamName");
    this.homeTeamLogoURL = JsonSerializable.JsonHelper.optString(json, "homeTeamLogoURL");
    this.awayTeamLogoURL = JsonSerializable.JsonHelper.optString(json, "awayTeamLogoURL");
    this.homeTeamId = JsonSerializable.JsonHelper.optString(json, "homeTeamId");
    this.awayTeamId = JsonSerializable.JsonHelper.optString(json, "awayTeamId");
    this.homeScore = JsonSerializable.JsonHelper.optString(json, "homeScore");
    this.awayScore = JsonSerializable.JsonHelper.optString(json, "awayScore");
    this.status = JsonSerializable.JsonHelper.optString(json, "status");
    this.localizedStatus = JsonSerializable.JsonHelper.optString(json, "localizedStatus");
    this.awayPkScore = JsonSerializable.JsonHelper.optString(json, "awayPkScore");
    this.homePkScore = JsonSerializable.JsonHelper.optString(json, "homePkScore");
  }

  /**
   * Prints every field; string fields are quoted, and kickOffTimeUTC is printed through
   * Date.toString without quotes.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("FixturesEntry{");
    sb.append("matchKey='").append(this.matchKey).append('\'');
    sb.append(", matchDay='").append(this.matchDay).append('\'');
    sb.append(", location='").append(this.location).append('\'');
    sb.append(", competition='").append(this.competition).append('\'');
    sb.append(", kickOffTimeUTC=").append(this.kickOffTimeUTC);
    sb.append(", homeTeamName='").append(this.homeTeamName).append('\'');
    sb.append(", awayTeamName='").append(this.awayTeamName).append('\'');
    sb.append(", homeTeamLogoURL='").append(this.homeTeamLogoURL).append('\'');
    sb.append(", awayTeamLogoURL='").append(this.awayTeamLogoURL).append('\'');
    sb.append(", homeTeamId='").append(this.homeTeamId).append('\'');
    sb.append(", awayTeamId='").append(this.awayTeamId).append('\'');
    sb.append(", homeScore='").append(this.homeScore).append('\'');
    sb.append(", awayScore='").append(this.awayScore).append('\'');
    sb.append(", status='").append(this.status).append('\'');
    sb.append(", localizedStatus='").append(this.localizedStatus).append('\'');
    sb.append(", homePkScore='").append(this.homePkScore).append('\'');
    sb.append(", awayPkScore='").append(this.awayPkScore).append('\'');
    sb.append('}');
    return sb.toString();
  }

  public void writeToJSON(JSONObject json) throws JSONException {
    // The version written here is the one readFromJSON checks on the way back in.
    JsonSerializable.JsonHelper.putVersion(json, schemaVersion);
    JsonSerializable.JsonHelper.putString(json, "matchKey", this.matchKey);
    JsonSerializable.JsonHelper.putString(json, "matchDay", this.matchDay);
    JsonSerializable.JsonHelper.putString(json, "location", this.location);
    JsonSerializable.JsonHelper.putString(json, "competition", this.competition);
    // putDate pairs with optDate in readFromJSON for the same key.
    JsonSerializable.JsonHelper.putDate(json, "kickOffTimeUTC", this.kickOffTimeUTC);
    JsonSerializable.JsonHelper.putString(json, "homeTeamName", this.homeTeamName);
    JsonSerializable.JsonHelper.putString(json, "awayTeamName", this.awayTeamName);
    JsonSerializable.JsonHelper.putString(json, "homeTeamLogoURL", this.homeTeamLogoURL);
    JsonSerializable.JsonHelper.putString(json, "awayTeamLogoURL", this.awayTeamLogoURL);
    JsonSerializable.JsonHelper.putString(json, "homeTeamId", this.homeTeamId);
    JsonSerializable.JsonHelper.putString(json, "awayTeamId", this.awayTeamId);
    JsonSerializable.JsonHelper.putString(json, "homeScore", this.homeScore);
    JsonSerializable.JsonHelper.putString(json, "awayScore", this.awayScore);
    JsonSerializable.JsonHelper.putString(json, "status", this.status);
    JsonSerializable.JsonHelper.putString(json, "localizedStatus", this.localizedStatus);
    JsonSerializable.JsonHelper.putString(json, "awayPkScore", this.awayPkScore);
    JsonSerializable.JsonHelper.putString(json, "homePkScore", this.homePkScore);
  }

  /**
   * A Parcel carries no field names, so this order must match readFromParcel exactly; one shifted
   * value would misassign every later field.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.matchKey);
    out.writeString(this.matchDay);
    out.writeString(this.location);
    out.writeString(this.competition);
    // A null kick-off becomes 0; a Date before the epoch writes a negative value, which
    // readFromParcel also turns into null.
    out.writeLong(this.kickOffTimeUTC != null ? this.kickOffTimeUTC.getTime() : 0L);
    out.writeString(this.homeTeamName);
    out.writeString(this.awayTeamName);
    out.writeString(this.homeTeamLogoURL);
    out.writeString(this.awayTeamLogoURL);
    out.writeString(this.homeTeamId);
    out.writeString(this.awayTeamId);
    out.writeString(this.homeScore);
    out.writeString(this.awayScore);
    out.writeString(this.status);
    out.writeString(this.localizedStatus);
    out.writeString(this.homePkScore);
    out.writeString(this.awayPkScore);
  }

  /**
   * Leaves every field null, so isTBD throws until matchKey is set.
   */
  FixturesEntry() {
  }

  /**
   * Fills all fields from the parcel in the order writeToParcel wrote them.
   */
  FixturesEntry(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Fills all fields from JSON and throws JSONException if reading fails.
   */
  FixturesEntry(JSONObject json) throws JSONException {
    readFromJSON(json);
  }
}
