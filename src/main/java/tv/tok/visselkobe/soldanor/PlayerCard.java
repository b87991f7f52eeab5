/*
 * Holds one player's profile: jersey, names, role, birth data, physical and season figures, text,
 * and image and page URLs. It converts the profile to and from Android Parcels and versioned JSON.
 * CREATOR rebuilds a card through PlayerCard(Parcel) and CACHEABLE_CREATOR through
 * PlayerCard(JSONObject); each constructor only runs the matching read method. Parcel fields are
 * positional, so readFromParcel and writeToParcel must keep one order, while JSON fields are keyed
 * by name and stamped with jsonVersion. equals and hashCode cover all 22 fields.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerCard implements Parcelable, JsonSerializable {
  /**
   * Stamped by writeToJSON and given to checkVersion in readFromJSON. Both methods read this same
   * static, so one build always writes the version it expects to read.
   */
  private static int jsonVersion = 2;

  /**
   * The only int field; it defaults to 0, is read with optInt, and travels as a raw int in the
   * parcel.
   */
  public int sequence;
  public String jersey;
  public String fullName;
  public String name;
  public String role;
  public String birthPlace;
  /**
   * The only Date field; in the parcel it gets its own presence flag, and in JSON it goes through
   * optDate and putDate.
   */
  public Date birthDate;
  /**
   * age, height, weight and the goal counts are kept as strings exactly as received; nothing here
   * parses them into numbers.
   */
  public String age;
  public String height;
  public String weight;
  public String playedInSeason;
  public String goalsScored;
  public String goalsConceded;
  public String thumbUrl;
  public String imageUrl;
  public String title;
  public String description;
  public String playerteamhistory;
  public String playerUrl;
  public String homePagePlayer;
  public String homePageImage;
  public String optaPlayerstatsWidgetUrl;

  /**
   * Public, unlike the parcel and JSON constructors, so callers outside the package can build a
   * card field by field; every field starts null or 0.
   */
  public PlayerCard() {}

  /**
   * Android rebuilds cards through this; PlayerCard(Parcel) reads fields in writeToParcel's order.
   */
  public static final Creator<PlayerCard> CREATOR =
      new Creator<PlayerCard>() {
        @Override
        public PlayerCard createFromParcel(Parcel in) {
          return new PlayerCard(in);
        }

        @Override
        public PlayerCard[] newArray(int size) {
          return new PlayerCard[size];
        }
      };

  /**
   * Builds a card from stored JSON; any JSONException from readFromJSON passes straight to the
   * caller.
   */
  public static final CacheableCreator<PlayerCard> CACHEABLE_CREATOR =
      new CacheableCreator<PlayerCard>() {
        @Override
        public PlayerCard createFromJSON(JSONObject src) throws JSONException {
          return new PlayerCard(src);
        }

        @Override
        public PlayerCard[] newArray(int size) {
          return new PlayerCard[size];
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
    // Using getClass() means a subclass instance never equals a PlayerCard, which keeps equals
    // symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PlayerCard playerCard = (PlayerCard) o;
    // sequence is compared with ==, and every other field with Objects.equals, so null on both
    // sides counts as equal.
    return sequence == playerCard.sequence
        && Objects.equals(jersey, playerCard.jersey)
        && Objects.equals(fullName, playerCard.fullName)
        && Objects.equals(name, playerCard.name)
        && Objects.equals(role, playerCard.role)
        && Objects.equals(birthPlace, playerCard.birthPlace)
        && Objects.equals(birthDate, playerCard.birthDate)
        && Objects.equals(age, playerCard.age)
        && Objects.equals(height, playerCard.height)
        && Objects.equals(weight, playerCard.weight)
        && Objects.equals(playedInSeason, playerCard.playedInSeason)
        && Objects.equals(goalsScored, playerCard.goalsScored)
        && Objects.equals(goalsConceded, playerCard.goalsConceded)
        && Objects.equals(thumbUrl, playerCard.thumbUrl)
        && Objects.equals(imageUrl, playerCard.imageUrl)
        && Objects.equals(title, playerCard.title)
        && Objects.equals(description, playerCard.description)
        && Objects.equals(playerteamhistory, playerCard.playerteamhistory)
        && Objects.equals(playerUrl, playerCard.playerUrl)
        && Objects.equals(homePagePlayer, playerCard.homePagePlayer)
        && Objects.equals(homePageImage, playerCard.homePageImage)
        && Objects.equals(optaPlayerstatsWidgetUrl, playerCard.optaPlayerstatsWidgetUrl);
  }

  @Override
  public int hashCode() {
    // Objects.hash boxes sequence and covers the same 22 fields that equals compares, so equal
    // cards hash alike.
    return Objects.hash(
        sequence,
        jersey,
        fullName,
        name,
        role,
        birthPlace,
        birthDate,
        age,
        height,
        weight,
        playedInSeason,
        goalsScored,
        goalsConceded,
        thumbUrl,
        imageUrl,
        title,
        description,
        playerteamhistory,
        playerUrl,
        homePagePlayer,
        homePageImage,
        optaPlayerstatsWidgetUrl);
  }

  @Override
  public String toString() {
    return "PlayerCard{"
        + "sequence=" + this.sequence
        + ", jersey='" + this.jersey + "'"
        + ", fullName='" + this.fullName + "'"
        + ", name='" + this.name + "'"
        + ", role='" + this.role + "'"
        + ", birthPlace='" + this.birthPlace + "'"
        + ", birthDate=" + this.birthDate
        + ", age='" + this.age + "'"
        + ", height='" + this.height + "'"
        + ", weight='" + this.weight + "'"
        + ", playedInSeason='" + this.playedInSeason + "'"
        + ", goalsScored='" + this.goalsScored + "'"
        + ", goalsConceded='" + this.goalsConceded + "'"
        + ", thumbUrl='" + this.thumbUrl + "'"
        + ", imageUrl='" + this.imageUrl + "'"
        + ", title='" + this.title + "'"
        + ", description='" + this.description + "'"
        + ", playerteamhistory='" + this.playerteamhistory + "'"
        + ", playerURL='" + this.playerUrl + "'"
        + ", homePagePlayer='" + this.homePagePlayer + "'"
        + ", homePageImage='" + this.homePageImage + "'"
        + ", optaPlayerstatsWidgetUrl='" + this.optaPlayerstatsWidgetUrl + "'"
        + "}";
  }

  /**
   * Each field is read by its key after the version check; key spellings must match writeToJSON
   * exactly, or a value is lost on a round trip.
   */
  public void readFromJSON(JSONObject src) throws JSONException {
    JsonHelper.checkVersion(src, jsonVersion);
    this.sequence = JsonHelper.optInt(src, "sequence");
    this.jersey = JsonHelper.optString(src, "jersey");
    this.fullName = JsonHelper.optString(src, "fullName");
    this.name = JsonHelper.optString(src, "name");
    this.role = JsonHelper.optString(src, "role");
    this.birthPlace = JsonHelper.optString(src, "birthPlace");
    this.birthDate = JsonHelper.optDate(src, "birthDate");
    this.age = JsonHelper.optString(src, "age");
    this.height = JsonHelper.optString(src, "height");
    this.weight = JsonHelper.optString(src, "weight");
    this.playedInSeason = JsonHelper.optString(src, "playedInSeason");
    this.goalsScored = JsonHelper.optString(src, "goalsScored");
    this.goalsConceded = JsonHelper.optString(src, "goalsConceded");
    this.thumbUrl = JsonHelper.optString(src, "thumbUrl");
    this.imageUrl = JsonHelper.optString(src, "imageUrl");
    this.title = JsonHelper.optString(src, "title");
    this.description = JsonHelper.optString(src, "description");
    this.playerteamhistory = JsonHelper.optString(src, "playerteamhistory");
    this.playerUrl = JsonHelper.optString(src, "playerUrl");
    this.homePagePlayer = JsonHelper.optString(src, "homePagePlayer");
    // The key is "HomePageImage" with a capital H, unlike the field name. writeToJSON uses the
    // same spelling, so the two must change together or stored cards lose this value.
    this.homePageImage = JsonHelper.optString(src, "HomePageImage");
    this.optaPlayerstatsWidgetUrl = JsonHelper.optString(src, "optaPlayerstatsWidgetUrl");
  }

  /**
   * Public, so it can also refill an existing card. It must read exactly as many values, in the
   * same order, as writeToParcel wrote: one int, five strings, the date slot, then fifteen
   * strings.
   */
  public void readFromParcel(Parcel in) {
    this.sequence = in.readInt();
    this.jersey = in.readString();
    this.fullName = in.readString();
    this.name = in.readString();
    this.role = in.readString();
    this.birthPlace = in.readString();
    // The int flag says whether a long follows: 1 means read the millisecond time, and anything
    // else means null with no long consumed. For example, a null birthDate writes just 0, so the
    // next read here is age.
    this.birthDate = (in.readInt() == 1) ? (new Date(in.readLong())) : null;
    this.age = in.readString();
    this.height = in.readString();
    this.weight = in.readString();
    this.playedInSeason = in.readString();
    this.goalsScored = in.readString();
    this.goalsConceded = in.readString();
    this.thumbUrl = in.readString();
    this.imageUrl = in.readString();
    this.title = in.readString();
    this.description = in.readString();
    this.playerteamhistory = in.readString();
    this.playerUrl = in.readString();
    this.homePagePlayer = in.readString();
    this.homePageImage = in.readString();
    this.optaPlayerstatsWidgetUrl = in.readString();
  }

  /**
   * Keyed output, so the order of these calls doesn't matter, but each key must match the one
   * readFromJSON looks up.
   */
  @Override
  public void writeToJSON(JSONObject dst) throws JSONException {
    JsonHelper.putVersion(dst, jsonVersion);
    JsonHelper.putInt(dst, "sequence", this.sequence);
    JsonHelper.putString(dst, "jersey", this.jersey);
    JsonHelper.putString(dst, "fullName", this.fullName);
    JsonHelper.putString(dst, "name", this.name);
    JsonHelper.putString(dst, "role", this.role);
    JsonHelper.putString(dst, "birthPlace", this.birthPlace);
    JsonHelper.putDate(dst, "birthDate", this.birthDate);
    JsonHelper.putString(dst, "age", this.age);
    JsonHelper.putString(dst, "height", this.height);
    JsonHelper.putString(dst, "weight", this.weight);
    JsonHelper.putString(dst, "playedInSeason", this.playedInSeason);
    JsonHelper.putString(dst, "goalsScored", this.goalsScored);
    JsonHelper.putString(dst, "goalsConceded", this.goalsConceded);
    JsonHelper.putString(dst, "thumbUrl", this.thumbUrl);
    JsonHelper.putString(dst, "imageUrl", this.imageUrl);
    JsonHelper.putString(dst, "title", this.title);
    JsonHelper.putString(dst, "description", this.description);
    JsonHelper.putString(dst, "playerteamhistory", this.playerteamhistory);
    JsonHelper.putString(dst, "playerUrl", this.playerUrl);
    JsonHelper.putString(dst, "homePagePlayer", this.homePagePlayer);
    JsonHelper.putString(dst, "HomePageImage", this.homePageImage);
    JsonHelper.putString(dst, "optaPlayerstatsWidgetUrl", this.optaPlayerstatsWidgetUrl);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.sequence);
    dest.writeString(this.jersey);
    dest.writeString(this.fullName);
    dest.writeString(this.name);
    dest.writeString(this.role);
    dest.writeString(this.birthPlace);
    // A date at epoch millisecond 0 writes 1 then 0, which stays distinct from a null date, which
    // writes only 0.
    if (this.birthDate != null) {
      dest.writeInt(1);
      dest.writeLong(this.birthDate.getTime());
    } else {
      dest.writeInt(0);
    }
    dest.writeString(this.age);
    dest.writeString(this.height);
    dest.writeString(this.weight);
    dest.writeString(this.playedInSeason);
    dest.writeString(this.goalsScored);
    dest.writeString(this.goalsConceded);
    dest.writeString(this.thumbUrl);
    dest.writeString(this.imageUrl);
    dest.writeString(this.title);
    dest.writeString(this.description);
    dest.writeString(this.playerteamhistory);
    dest.writeString(this.playerUrl);
    dest.writeString(this.homePagePlayer);
    dest.writeString(this.homePageImage);
    dest.writeString(this.optaPlayerstatsWidgetUrl);
  }

  /**
   * Used by CREATOR; it only delegates to readFromParcel.
   */
  PlayerCard(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Used by CACHEABLE_CREATOR; the version check in readFromJSON runs before any field is set.
   */
  PlayerCard(JSONObject src) throws JSONException {
    readFromJSON(src);
  }
}
