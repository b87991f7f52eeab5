/*
 * Match holds the data for one soccer match in public fields and converts it two ways: to and from
 * an Android Parcel, and to and from a JSONObject through JsonHelper. CREATOR rebuilds an instance
 * from a parcel through readParcel, and writeToParcel produces that parcel. CACHEABLE_CREATOR
 * rebuilds one from JSON through readJSON, and writeToJSON produces that JSON. The parcel path
 * relies on field order, while the JSON path uses named keys headed by a schema version. equals,
 * hashCode and toString all cover every instance field, so two matches are equal only when every
 * field matches.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a soccer match.
 */
public class Match implements Parcelable, JsonSerializable {
    /**
     * isTbd tests this key for the substring "TBD".
     */
    public String matchKey;
    /**
     * Parcel has no boolean slot here, so this flag and the next two travel as ints, 1 for true
     * and 0 for false.
     */
    public boolean current;
    public boolean live;
    public boolean showStats;
    public String status;
    public String localizedStatus;
    public String competition;
    public String competitionId;
    public String matchDay;
    public String stadium;
    /**
     * In a parcel, null travels as 0. On read, any stored time of 0 or below comes back as null,
     * so a Date at or before the epoch does not survive a parcel round trip.
     */
    public Date datetime;
    public String homeId;
    public String homeName;
    public String homeLogoURL;
    public String homeLightLogoURL;
    public String awayId;
    public String awayName;
    public String awayLogoURL;
    public String awayLightLogoURL;
    /**
     * Scores are kept as strings, not numbers, in both the parcel and the JSON form.
     */
    public String homeScore;
    public String awayScore;
    public String homeManagerLastName;
    public String awayManagerLastName;
    public String homeScorers;
    public String awayScorers;
    public String customData;
    public String localizedExtendedStatus;
    public String homePkScore;
    public String awayPkScore;
    /**
     * writeToJSON writes this value into every JSON object, and readJSON passes it to
     * JsonHelper.checkVersion before reading any field.
     */
    private static int schemaVersion = 5;

    /**
     * Leaves every field at its Java default: null for objects and false for the flags.
     */
    Match() { }

    /**
     * Android finds this static field by name to rebuild Match objects from a parcel. Each call
     * delegates to the parcel constructor.
     */
    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reverses the long encoding used in writeToParcel. For example, 0 gives null, and 1700 gives
     * a Date 1700 ms after the epoch.
     */
    private Date readDate(Parcel source) {
        long time = source.readLong();
        return time > 0 ? new Date(time) : null;
    }

    /**
     * A Parcel has no keys, so every read here must run in exactly the order of writeToParcel.
     * Moving or adding one field on only one side shifts every later value into the wrong field.
     * Note that the two light logo URLs come after the away fields on both sides.
     */
    private void readParcel(Parcel source) {
        matchKey = source.readString();
        current = source.readInt() != 0;
        live = source.readInt() != 0;
        showStats = source.readInt() != 0;
        status = source.readString();
        localizedStatus = source.readString();
        competition = source.readString();
        competitionId = source.readString();
        matchDay = source.readString();
        stadium = source.readString();
        datetime = readDate(source);
        homeId = source.readString();
        homeName = source.readString();
        homeLogoURL = source.readString();
        awayId = source.readString();
        awayName = source.readString();
        awayLogoURL = source.readString();
        homeLightLogoURL = source.readString();
        awayLightLogoURL = source.readString();
        homeScore = source.readString();
        awayScore = source.readString();
        homeManagerLastName = source.readString();
        awayManagerLastName = source.readString();
        homeScorers = source.readString();
        awayScorers = source.readString();
        customData = source.readString();
        localizedExtendedStatus = source.readString();
        homePkScore = source.readString();
        awayPkScore = source.readString();
    }

    /**
     * Only CREATOR uses this constructor, and it fills every field from the parcel's current
     * position.
     */
    Match(Parcel source) {
        readParcel(source);
    }

    /**
     * @return True if this is to be determined match.
     */
    public boolean isTbd() {
        // Matches "TBD" anywhere in the key and is case-sensitive, so "A_TBD_7" gives true,
        // "a_tbd_7" gives false, and a null key gives false.
        return matchKey != null && matchKey.contains("TBD");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the same order readParcel reads them. The flags argument is ignored.
        dest.writeString(matchKey);
        dest.writeInt(current ? 1 : 0);
        dest.writeInt(live ? 1 : 0);
        dest.writeInt(showStats ? 1 : 0);
        dest.writeString(status);
        dest.writeString(localizedStatus);
        dest.writeString(competition);
        dest.writeString(competitionId);
        dest.writeString(matchDay);
        dest.writeString(stadium);
        // A null Date is written as 0 so that readDate can map it back to null.
        dest.writeLong(datetime != null ? datetime.getTime() : 0);
        dest.writeString(homeId);
        dest.writeString(homeName);
        dest.writeString(homeLogoURL);
        dest.writeString(awayId);
        dest.writeString(awayName);
        dest.writeString(awayLogoURL);
        dest.writeString(homeLightLogoURL);
        dest.writeString(awayLightLogoURL);
        dest.writeString(homeScore);
        dest.writeString(awayScore);
        dest.writeString(homeManagerLastName);
        dest.writeString(awayManagerLastName);
        dest.writeString(homeScorers);
        dest.writeString(awayScorers);
        dest.writeString(customData);
        dest.writeString(localizedExtendedStatus);
        dest.writeString(homePkScore);
        dest.writeString(awayPkScore);
    }

    /**
     * The JSON counterpart of CREATOR. Any JSONException thrown by readJSON passes out of
     * createFromJSON to the caller.
     */
    public static final CacheableCreator<Match> CACHEABLE_CREATOR = new CacheableCreator<Match>() {
        @Override
        public Match createFromJSON(JSONObject json) throws JSONException {
            return new Match(json);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    /**
     * Only CACHEABLE_CREATOR uses this constructor. Any exception from readJSON leaves no Match
     * returned.
     */
    Match(JSONObject json) throws JSONException {
        readJSON(json);
    }

    /**
     * Read (deserialize) this match from a JSON object.
     * @param json The JSON object.
     * @throws JSONException If the object cannot be read.
     */
    public void readJSON(JSONObject json) throws JSONException {
        // The version check runs before any field is assigned.
        JsonHelper.checkVersion(json, schemaVersion);
        matchKey = JsonHelper.optString(json, "matchKey");
        current = JsonHelper.optBoolean(json, "current");
        live = JsonHelper.optBoolean(json, "live");
        showStats = JsonHelper.optBoolean(json, "showStats");
        status = JsonHelper.optString(json, "status");
        localizedStatus = JsonHelper.optString(json, "localizedStatus");
        competition = JsonHelper.optString(json, "competition");
        competitionId = JsonHelper.optString(json, "competitionId");
        matchDay = JsonHelper.optString(json, "matchDay");
        stadium = JsonHelper.optString(json, "stadium");
        datetime = JsonHelper.optDate(json, "datetime");
        homeId = JsonHelper.optString(json, "homeId");
        homeName = JsonHelper.optString(json, "homeName");
        homeLogoURL = JsonHelper.optString(json, "homeLogoURL");
        awayId = JsonHelper.optString(json, "awayId");
        awayName = JsonHelper.optString(json, "awayName");
        // Unlike the parcel code, read order is free here because every value is looked up by its
        // key.
        awayLightLogoURL = JsonHelper.optString(json, "awayLightLogoURL");
        homeLightLogoURL = JsonHelper.optString(json, "homeLightLogoURL");
        awayLogoURL = JsonHelper.optString(json, "awayLogoURL");
        homeScore = JsonHelper.optString(json, "homeScore");
        awayScore = JsonHelper.optString(json, "awayScore");
        homeManagerLastName = JsonHelper.optString(json, "homeManagerLastName");
        awayManagerLastName = JsonHelper.optString(json, "awayManagerLastName");
        homeScorers = JsonHelper.optString(json, "homeScorers");
        awayScorers = JsonHelper.optString(json, "awayScorers");
        customData = JsonHelper.optString(json, "customData");
        localizedExtendedStatus = JsonHelper.optString(json, "localizedExtendedStatus");
        homePkScore = JsonHelper.optString(json, "homePkScore");
        awayPkScore = JsonHelper.optString(json, "awayPkScore");
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain Match.
     * Objects.equals treats two null fields as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Match match = (Match) o;
        return
            current == match.current &&
            live == match.live &&
            showStats == match.showStats &&
            Objects.equals(matchKey, match.matchKey) &&
            Objects.equals(status, match.status) &&
            Objects.equals(localizedStatus, match.localizedStatus) &&
            Objects.equals(competition, match.competition) &&
            Objects.equals(competitionId, match.competitionId) &&
            Objects.equals(matchDay, match.matchDay) &&
            Objects.equals(stadium, match.stadium) &&
            Objects.equals(datetime, match.datetime) &&
            Objects.equals(homeId, match.homeId) &&
            Objects.equals(homeName, match.homeName) &&
            Objects.equals(homeLogoURL, match.homeLogoURL) &&
            Objects.equals(awayId, match.awayId) &&
            Objects.equals(awayName, match.awayName) &&
            Objects.equals(awayLogoURL, match.awayLogoURL) &&
            Objects.equals(homeLightLogoURL, match.homeLightLogoURL) &&
            Objects.equals(awayLightLogoURL, match.awayLightLogoURL) &&
            Objects.equals(homeScore, match.homeScore) &&
            Objects.equals(awayScore, match.awayScore) &&
            Objects.equals(homeManagerLastName, match.homeManagerLastName) &&
            Objects.equals(awayManagerLastName, match.awayManagerLastName) &&
            Objects.equals(homeScorers, match.homeScorers) &&
            Objects.equals(awayScorers, match.awayScorers) &&
            Objects.equals(customData, match.customData) &&
            Objects.equals(localizedExtendedStatus, match.localizedExtendedStatus) &&
            Objects.equals(homePkScore, match.homePkScore) &&
            Objects.equals(awayPkScore, match.awayPkScore)
            ;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal matches get equal hash codes.
        // Any field added to equals must be added here too.
        return Objects.hash(
            matchKey,
            current,
            live,
            showStats,
            status,
            localizedStatus,
            competition,
            competitionId,
            matchDay,
            stadium,
            datetime,
            homeId,
            homeName,
            homeLogoURL,
            awayId,
            awayName,
            awayLogoURL,
            homeLightLogoURL,
            awayLightLogoURL,
            homeScore,
            awayScore,
            homeManagerLastName,
            awayManagerLastName,
            homeScorers,
            awayScorers,
            customData,
            localizedExtendedStatus,
            homePkScore,
            awayPkScore
        );
    }

    @Override
    public String toString() {
        // Quotes string fields but not the booleans or the Date. A null field prints as the word
        // null.
        return "Match{" +
            "matchKey='" + matchKey + '\'' +
            ", current=" + current +
            ", live=" + live +
            ", showStats=" + showStats +
            ", status='" + status + '\'' +
            ", localizedStatus='" + localizedStatus + '\'' +
            ", competition='" + competition + '\'' +
            ", competitionId='" + competitionId + '\'' +
            ", matchDay='" + matchDay + '\'' +
            ", stadium='" + stadium + '\'' +
            ", datetime=" + datetime +
            ", homeId='" + homeId + '\'' +
            ", homeName='" + homeName + '\'' +
            ", homeLogoURL='" + homeLogoURL + '\'' +
            ", awayId='" + awayId + '\'' +
            ", awayName='" + awayName + '\'' +
            ", awayLogoURL='" + awayLogoURL + '\'' +
            ", homeLightLogoURL='" + homeLightLogoURL + '\'' +
            ", awayLightLogoURL='" + awayLightLogoURL + '\'' +
            ", homeScore='" + homeScore + '\'' +
            ", awayScore='" + awayScore + '\'' +
            ", homeManagerLastName='" + homeManagerLastName + '\'' +
            ", awayManagerLastName='" + awayManagerLastName + '\'' +
            ", homeScorers='" + homeScorers + '\'' +
            ", awayScorers='" + awayScorers + '\'' +
            ", customData='" + customData + '\'' +
            ", localizedExtendedStatus='" + localizedExtendedStatus + '\'' +
            ", homePkScore='" + homePkScore + '\'' +
            ", awayPkScore='" + awayPkScore + '\'' +
            '}';
    }

    @Override
    public void writeToJSON(JSONObject json) throws JSONException {
        // Adds keys to the caller's object rather than creating a new one. The version goes first,
        // and the key names must stay identical to the ones readJSON looks up.
        JsonHelper.putVersion(json, schemaVersion);
        JsonHelper.putString(json, "matchKey", matchKey);
        JsonHelper.putBoolean(json, "current", current);
        JsonHelper.putBoolean(json, "live", live);
        JsonHelper.putBoolean(json, "showStats", showStats);
        JsonHelper.putString(json, "status", status);
        JsonHelper.putString(json, "localizedStatus", localizedStatus);
        JsonHelper.putString(json, "competition", competition);
        JsonHelper.putString(json, "competitionId", competitionId);
        JsonHelper.putString(json, "matchDay", matchDay);
        JsonHelper.putString(json, "stadium", stadium);
        JsonHelper.putDate(json, "datetime", datetime);
        JsonHelper.putString(json, "homeId", homeId);
        JsonHelper.putString(json, "homeName", homeName);
        JsonHelper.putString(json, "homeLogoURL", homeLogoURL);
        JsonHelper.putString(json, "awayId", awayId);
        JsonHelper.putString(json, "awayName", awayName);
        JsonHelper.putString(json, "awayLogoURL", awayLogoURL);
        JsonHelper.putString(json, "homeLightLogoURL", homeLightLogoURL);
        JsonHelper.putString(json, "awayLightLogoURL", awayLightLogoURL);
        JsonHelper.putString(json, "homeScore", homeScore);
        JsonHelper.putString(json, "awayScore", awayScore);
        JsonHelper.putString(json, "homeManagerLastName", homeManagerLastName);
        JsonHelper.putString(json, "awayManagerLastName", awayManagerLastName);
        JsonHelper.putString(json, "homeScorers", homeScorers);
        JsonHelper.putString(json, "awayScorers", awayScorers);
        JsonHelper.putString(json, "customData", customData);
        JsonHelper.putString(json, "localizedExtendedStatus", localizedExtendedStatus);
        JsonHelper.putString(json, "homePkScore", homePkScore);
        JsonHelper.putString(json, "awayPkScore", awayPkScore);
    }
}
