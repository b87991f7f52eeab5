/*
 * Value object pairing a competition code and name that can travel in a Parcel or a versioned
 * JSONObject. Each format has a constructor that calls a read method, and a write method for the
 * same fields. The two static creators rebuild instances from either format. Equality and hashing
 * use both fields.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Competition implements Parcelable, JsonSerializable {
  public String code;

  public String name;

  /**
   * Package-private, so code outside the package builds instances through CREATOR or
   * CACHEABLE_CREATOR.
   */
  Competition(String code, String name) {
    this.code = code;
    this.name = name;
  }

  private void readFromParcel(Parcel parcel) {
    // Reads code then name, the order writeToParcel writes; swapping either side would swap the
    // two fields.
    this.code = parcel.readString();
    this.name = parcel.readString();
  }

  public void readFromJSON(JSONObject json) throws JSONException {
    // Expects version 1, the same number writeToJSON stores.
    JsonSerializable.JsonHelper.checkVersion(json, 1);
    this.code = JsonSerializable.JsonHelper.optString(json, "code");
    this.name = JsonSerializable.JsonHelper.optString(json, "name");
  }

  public int describeContents() {
    // 0: the parceled form holds no file descriptors.
    return 0;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || (getClass() != other.getClass())) {
      return false;
    }
    Competition competition = (Competition) other;
    // Objects.equals counts two null codes, or two null names, as equal.
    return Objects.equals(this.code, competition.code) && Objects.equals(this.name, competition.name);
  }

  public int hashCode() {
    // Hashes the same two fields equals compares, so equal objects hash alike.
    return Objects.hash(this.code, this.name);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Competition{");
    sb.append("code='").append(this.code).append('\'');
    sb.append(", name='").append(this.name).append('\'');
    sb.append('}');
    return sb.toString();
  }

  public void writeToJSON(JSONObject json) throws JSONException {
    // The keys "code" and "name" must stay identical to those readFromJSON reads, or a round trip
    // loses the field.
    JsonSerializable.JsonHelper.putVersion(json, 1);
    JsonSerializable.JsonHelper.putString(json, "code", this.code);
    JsonSerializable.JsonHelper.putString(json, "name", this.name);
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.code);
    out.writeString(this.name);
  }

  /**
   * Rebuilds from JSON through the JSONObject constructor, passing on any JSONException.
   */
  public static final CacheableCreator<Competition> CACHEABLE_CREATOR = new JsonSerializable.CacheableCreator<Competition>() {
    public Competition createFromJSON(JSONObject json) throws JSONException {
      return new Competition(json);
    }

    public Competition[] newArray(int length) {
      return new Competition[length];
    }
  };

  public static final Parcelable.Creator<Competition> CREATOR = new Parcelable.Creator<Competition>() {
    public Competition createFromParcel(Parcel in) {
      return new Competition(in);
    }

    public Competition[] newArray(int size) {
      return new Competition[size];
    }
  };

  Competition(Parcel in) {
    readFromParcel(in);
  }

  Competition(JSONObject json) throws JSONException {
    readFromJSON(json);
  }
}
