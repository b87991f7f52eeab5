/*
 * Holds arrays of language strings and competitions and converts them to and from a Parcel and a
 * version-2 JSONObject. Competitions are nested through their own parcel and JSON forms. equals,
 * hashCode and toString all work element by element on the arrays. The static block sets the
 * schema version and both creators when the class loads.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Data implements Parcelable, JsonSerializable {
  private String[] languages;

  private Competition[] competitions;

  public static final CacheableCreator<Data> CACHEABLE_CREATOR;

  /**
   * Set to 2 in the static block; readFromJSON and writeToJSON both use it, so the written and
   * expected versions match.
   */
  private static int schemaVersion;

  public static final Parcelable.Creator<Data> CREATOR;

  /**
   * Stores the arrays as given, without copying them.
   */
  Data(String[] languages, Competition[] competitions) {
    this.languages = languages;
    this.competitions = competitions;
  }

  private void readFromParcel(Parcel parcel) {
    this.languages = parcel.createStringArray();
    Parcelable[] competitionArr = parcel.readParcelableArray(Competition.class.getClassLoader());
    // readParcelableArray yields Parcelable[]; Arrays.copyOf with Competition[].class turns it
    // into the typed array, and a null array stays null.
    this.competitions = competitionArr != null ? Arrays.copyOf(competitionArr, competitionArr.length, Competition[].class) : null;
  }

  /**
   * Both getters return the internal arrays, so a caller changing an element changes this object.
   */
  public Competition[] getCompetitions() {
    return this.competitions;
  }

  public String[] getLanguages() {
    return this.languages;
  }

  public void readFromJSON(JSONObject json) throws JSONException {
    JsonSerializable.JsonHelper.checkVersion(json, schemaVersion);
    this.languages = JsonSerializable.JsonHelper.optStringArray(json, "languages");
    // Competition.class is passed as the element type for the nested array.
    this.competitions = JsonSerializable.JsonHelper.optArray(json, "competitions", Competition.class);
  }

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
    Data data = (Data) other;
    // Element-wise: equal Competitions in the same order make arrays equal, and two null arrays
    // are equal.
    return Arrays.equals(this.languages, data.languages) && Arrays.equals(this.competitions, data.competitions);
  }

  public int hashCode() {
    // Computes 31 * hash(languages) + hash(competitions); with both arrays null this gives 31 * 0
    // + 0 = 0, so null-array objects that are equal hash alike.
    return (Arrays.hashCode(this.languages) * 31) + Arrays.hashCode(this.competitions);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Data{");
    sb.append("languages=").append(Arrays.toString(this.languages));
    sb.append(", competitions=").append(Arrays.toString(this.competitions));
    sb.append('}');
    return sb.toString();
  }

  public void writeToJSON(JSONObject json) throws JSONException {
    JsonSerializable.JsonHelper.putVersion(json, schemaVersion);
    JsonSerializable.JsonHelper.putStringArray(json, "languages", this.languages);
    JsonSerializable.JsonHelper.putArray(json, "competitions", this.competitions);
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeStringArray(this.languages);
    // readFromParcel reads the string array first and then this array, with Competition's class
    // loader, so the two methods must keep this order.
    out.writeParcelableArray(this.competitions, 0);
  }

  Data(Parcel in) {
    readFromParcel(in);
  }

  Data(JSONObject json) throws JSONException {
    readFromJSON(json);
  }

  static {
    // Set before the creators; CACHEABLE_CREATOR builds through the JSON constructor and CREATOR
    // through the Parcel constructor.
    schemaVersion = 2;
    CACHEABLE_CREATOR = new CacheableCreator<Data>() {
      public Data createFromJSON(JSONObject json) throws JSONException {
        return new Data(json);
      }

      public Data[] newArray(int length) {
        return new Data[length];
      }
    };
    CREATOR = new Parcelable.Creator<Data>() {
      public Data createFromParcel(Parcel in) {
        return new Data(in);
      }

      public Data[] newArray(int size) {
        return new Data[size];
      }
    };
  }
}
