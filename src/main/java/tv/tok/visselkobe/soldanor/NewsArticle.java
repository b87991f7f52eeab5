/*
 * Holds one article-type news item and moves it between Android Parcels and versioned JSON. It
 * adds a title, text, a link, media lists and a video id to the id, type and datetime it shares
 * with News. The parcel form is used by CREATOR and has no keys, so writeToParcel and
 * readFromParcel must list the fields in the same order. The JSON form is used by
 * CACHEABLE_CREATOR; it is keyed, stamped with jsonVersion and tagged with "_type" = "article".
 * The nested Image and Video types carry their own version 1 JSON and two-string parcels, and are
 * stored as arrays in both formats.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticle extends News {

  /**
   * Stamped by writeToJSON and handed to JsonHelper.checkVersion in readFromJSON. It is separate
   * from the version 1 used by Image and Video, so the nested formats can change on their own.
   */
  private static int jsonVersion = 2;

  public String title = null;
  public String subtitle = null;
  public String pictureUrl = null;
  public String url = null;
  public String content = null;

  /**
   * These stay null when absent rather than empty. equals, hashCode and toString go through the
   * Arrays helpers, which accept null, and the parcel path writes and reads null back as null.
   */
  public Image[] images = null;
  public Video[] videos = null;
  public String youTubeId = null;
  public String imgURL = null;

  /**
   * Leaves every field declared here null; the parcel and JSON constructors below fill them
   * instead.
   */
  NewsArticle() {}

  /**
   * A thumbnail and image URL pair held in the images array. Its parcel is just the two strings,
   * thumbUrl then imageUrl, and its JSON carries version 1.
   */
  public static class Image implements Parcelable, JsonSerializable {
    public String thumbUrl;
    public String imageUrl;

    Image() {}

    /**
     * Android rebuilds an Image from a parcel through this; Image(Parcel) must read in the same
     * order that writeToParcel writes.
     */
    public static final Creator<Image> CREATOR =
        new Creator<Image>() {
          @Override
          public Image createFromParcel(Parcel in) {
            return new Image(in);
          }

          @Override
          public Image[] newArray(int size) {
            return new Image[size];
          }
        };

    /**
     * Builds an Image from stored JSON through Image(JSONObject), which runs readFromJSON and
     * therefore its version check.
     */
    public static final CacheableCreator<Image> CACHEABLE_CREATOR =
        new CacheableCreator<Image>() {
          @Override
          public Image createFromJSON(JSONObject src) throws JSONException {
            return new Image(src);
          }

          @Override
          public Image[] newArray(int size) {
            return new Image[size];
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
      // Using getClass() rather than instanceof means a subclass instance never equals an Image,
      // which keeps equals symmetric.
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Image tmp = (Image) o;
      return Objects.equals(thumbUrl, tmp.thumbUrl)
          && Objects.equals(imageUrl, tmp.imageUrl);
    }

    @Override
    public int hashCode() {
      // Uses the same two fields that equals compares, so equal images hash alike, as the
      // article's Arrays.hashCode relies on.
      return Objects.hash(thumbUrl, imageUrl);
    }

    @Override
    public String toString() {
      return "Image{"
          + "thumbUrl='" + this.thumbUrl + "'"
          + ", imageUrl='" + this.imageUrl + "'"
          + "}";
    }

    /**
     * Version 1 is fixed both here and in writeToJSON; the two must change together or stored
     * images stop reading back.
     */
    public void readFromJSON(JSONObject src) throws JSONException {
      JsonHelper.checkVersion(src, 1);
      this.thumbUrl = JsonHelper.optString(src, "thumbUrl");
      this.imageUrl = JsonHelper.optString(src, "imageUrl");
    }

    @Override
    public void writeToJSON(JSONObject dst) throws JSONException {
      JsonHelper.putVersion(dst, 1);
      JsonHelper.putString(dst, "thumbUrl", this.thumbUrl);
      JsonHelper.putString(dst, "imageUrl", this.imageUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.thumbUrl);
      dest.writeString(this.imageUrl);
    }

    /**
     * Reads thumbUrl first and then imageUrl, matching writeToParcel. Swapping the order on either
     * side silently swaps the two URLs without raising any error.
     */
    Image(Parcel in) {
      this.thumbUrl = in.readString();
      this.imageUrl = in.readString();
    }

    Image(JSONObject src) throws JSONException {
      readFromJSON(src);
    }
  }

  /**
   * Same shape as Image, with videoUrl in place of imageUrl, so the same ordering, version and
   * equality rules apply.
   */
  public static class Video implements Parcelable, JsonSerializable {
    public String thumbUrl;
    public String videoUrl;

    Video() {}

    public static final Creator<Video> CREATOR =
        new Creator<Video>() {
          @Override
          public Video createFromParcel(Parcel in) {
            return new Video(in);
          }

          @Override
          public Video[] newArray(int size) {
            return new Video[size];
          }
        };

    public static final CacheableCreator<Video> CACHEABLE_CREATOR =
        new CacheableCreator<Video>() {
          @Override
          public Video createFromJSON(JSONObject src) throws JSONException {
            return new Video(src);
          }

          @Override
          public Video[] newArray(int size) {
            return new Video[size];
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
      Video tmp = (Video) o;
      return Objects.equals(thumbUrl, tmp.thumbUrl)
          && Objects.equals(videoUrl, tmp.videoUrl);
    }

    @Override
    public int hashCode() {
      return Objects.hash(thumbUrl, videoUrl);
    }

    @Override
    public String toString() {
      return "Video{"
          + "thumbUrl='" + this.thumbUrl + "'"
          + ", videoUrl='" + this.videoUrl + "'"
          + "}";
    }

    public void readFromJSON(JSONObject src) throws JSONException {
      JsonHelper.checkVersion(src, 1);
      this.thumbUrl = JsonHelper.optString(src, "thumbUrl");
      this.videoUrl = JsonHelper.optString(src, "videoUrl");
    }

    @Override
    public void writeToJSON(JSONObject dst) throws JSONException {
      JsonHelper.putVersion(dst, 1);
      JsonHelper.putString(dst, "thumbUrl", this.thumbUrl);
      JsonHelper.putString(dst, "videoUrl", this.videoUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.thumbUrl);
      dest.writeString(this.videoUrl);
    }

    /**
     * Reads thumbUrl and then videoUrl, in writeToParcel's order.
     */
    Video(Parcel in) {
      this.thumbUrl = in.readString();
      this.videoUrl = in.readString();
    }

    Video(JSONObject src) throws JSONException {
      readFromJSON(src);
    }
  }

  /**
   * The parcel entry point; it delegates to NewsArticle(Parcel), which reads fields in exactly the
   * order writeToParcel wrote them.
   */
  public static final Creator<NewsArticle> CREATOR =
      new Creator<NewsArticle>() {
        @Override
        public NewsArticle createFromParcel(Parcel in) {
          return new NewsArticle(in);
        }

        @Override
        public NewsArticle[] newArray(int size) {
          return new NewsArticle[size];
        }
      };

  /**
   * The JSON entry point; NewsArticle(JSONObject) runs readFromJSON, so a "_type" other than
   * article surfaces here as a JSONException.
   */
  public static final CacheableCreator<NewsArticle> CACHEABLE_CREATOR =
      new CacheableCreator<NewsArticle>() {
        @Override
        public NewsArticle createFromJSON(JSONObject src) throws JSONException {
          return new NewsArticle(src);
        }

        @Override
        public NewsArticle[] newArray(int size) {
          return new NewsArticle[size];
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
    // The News part of the comparison runs first; the fields declared here are compared only if it
    // passes.
    if (!super.equals(o)) {
      return false;
    }
    NewsArticle tmp = (NewsArticle) o;
    // Arrays.equals compares element by element using Image.equals and Video.equals. Two articles
    // with separately built but matching media lists are therefore equal.
    return Objects.equals(title, tmp.title)
        && Objects.equals(subtitle, tmp.subtitle)
        && Objects.equals(pictureUrl, tmp.pictureUrl)
        && Objects.equals(url, tmp.url)
        && Objects.equals(content, tmp.content)
        && Arrays.equals(images, tmp.images)
        && Arrays.equals(videos, tmp.videos)
        && Objects.equals(youTubeId, tmp.youTubeId)
        && Objects.equals(imgURL, tmp.imgURL);
  }

  @Override
  public int hashCode() {
    // The arrays are folded in separately because Objects.hash would hash an array by identity,
    // which would disagree with the Arrays.equals in equals. Each step multiplies by 31 before
    // adding; for example, a result of 7 with images hashing to 3 becomes 31*7+3 = 220.
    int result =
        Objects.hash(
            super.hashCode(), title, subtitle, pictureUrl, url, content, youTubeId, imgURL);
    result = 31 * result + Arrays.hashCode(images);
    result = 31 * result + Arrays.hashCode(videos);
    return result;
  }

  @Override
  public String toString() {
    return "NewsArticle{"
        + "title='" + this.title + "'"
        + ", subtitle='" + this.subtitle + "'"
        + ", pictureUrl='" + this.pictureUrl + "'"
        + ", url='" + this.url + "'"
        + ", content='" + this.content + "'"
        + ", images=" + Arrays.toString(this.images)
        + ", videos=" + Arrays.toString(this.videos)
        + ", youTubeId='" + this.youTubeId + "'"
        + ", imgURL='" + this.imgURL + "'"
        + ", id='" + this.id + "'"
        + ", datetime=" + this.datetime
        + ", type='" + this.type + "'"
        + "}";
  }

  /**
   * Fills every field by key, so the order of keys in the JSON doesn't matter. The base fields id,
   * type and datetime are read here too, alongside the article's own fields.
   */
  public void readFromJSON(JSONObject src) throws JSONException {
    JsonHelper.checkVersion(src, jsonVersion);
    // With the literal first, a null "_type" simply fails the test instead of throwing
    // NullPointerException.
    if (!"article".equals(JsonHelper.optString(src, "_type"))) {
      throw new JSONException("_type != article");
    }
    this.id = JsonHelper.optString(src, "id");
    this.type = JsonHelper.optString(src, "type");
    this.datetime = JsonHelper.optDate(src, "datetime");
    this.title = JsonHelper.optString(src, "title");
    this.subtitle = JsonHelper.optString(src, "subtitle");
    this.pictureUrl = JsonHelper.optString(src, "pictureUrl");
    this.url = JsonHelper.optString(src, "url");
    this.content = JsonHelper.optString(src, "content");
    this.images = JsonHelper.optArray(src, "images", Image.class);
    this.videos = JsonHelper.optArray(src, "videos", Video.class);
    this.youTubeId = JsonHelper.optString(src, "youTubeId");
    this.imgURL = JsonHelper.optString(src, "imgURL");
  }

  @Override
  public void writeToJSON(JSONObject dst) throws JSONException {
    // Writes "_type" next to the version so that readFromJSON's check passes on a round trip. Key
    // names must stay identical to those read in readFromJSON.
    JsonHelper.putVersion(dst, jsonVersion);
    JsonHelper.putString(dst, "_type", "article");
    JsonHelper.putString(dst, "type", this.type);
    JsonHelper.putString(dst, "id", this.id);
    JsonHelper.putDate(dst, "datetime", this.datetime);
    JsonHelper.putString(dst, "title", this.title);
    JsonHelper.putString(dst, "subtitle", this.subtitle);
    JsonHelper.putString(dst, "pictureUrl", this.pictureUrl);
    JsonHelper.putString(dst, "url", this.url);
    JsonHelper.putString(dst, "content", this.content);
    JsonHelper.putArray(dst, "images", this.images);
    JsonHelper.putArray(dst, "videos", this.videos);
    JsonHelper.putString(dst, "youTubeId", this.youTubeId);
    JsonHelper.putString(dst, "imgURL", this.imgURL);
  }

  /**
   * Parcel has no keys: the order is id, type, datetime, the five strings, images, videos,
   * youTubeId, imgURL. A field added or moved on one side only shifts every later read.
   */
  private void readFromParcel(Parcel in) {
    this.id = in.readString();
    this.type = in.readString();
    // writeToParcel stores datetime as a single long, so readDate must consume exactly one long
    // here for the strings that follow to line up.
    this.datetime = readDate(in);
    this.title = in.readString();
    this.subtitle = in.readString();
    this.pictureUrl = in.readString();
    this.url = in.readString();
    this.content = in.readString();
    // readParcelableArray returns a plain Parcelable[], so copy into the typed array
    Parcelable[] parcelImages = in.readParcelableArray(Image.class.getClassLoader());
    // For example, a parcel holding two images yields a Parcelable[2] whose entries are Image
    // objects, copied into an Image[2]. An array written as null comes back as null.
    this.images = parcelImages != null ? Arrays.copyOf(parcelImages, parcelImages.length, Image[].class) : null;
    Parcelable[] parcelVideos = in.readParcelableArray(Video.class.getClassLoader());
    this.videos = parcelVideos != null ? Arrays.copyOf(parcelVideos, parcelVideos.length, Video[].class) : null;
    this.youTubeId = in.readString();
    this.imgURL = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.type);
    Date date = this.datetime;
    // A null datetime is still written, as 0L, so the slot always exists and later reads keep
    // their position.
    dest.writeLong(date != null ? date.getTime() : 0L);
    dest.writeString(this.title);
    dest.writeString(this.subtitle);
    dest.writeString(this.pictureUrl);
    dest.writeString(this.url);
    dest.writeString(this.content);
    // writeParcelableArray records each element's class along with its data, which is why the
    // reading side only needs a class loader.
    dest.writeParcelableArray(this.images, 0);
    dest.writeParcelableArray(this.videos, 0);
    dest.writeString(this.youTubeId);
    dest.writeString(this.imgURL);
  }

  /**
   * Used by CREATOR; it has no work of its own beyond readFromParcel.
   */
  NewsArticle(Parcel in) {
    readFromParcel(in);
  }

  NewsArticle(JSONObject src) throws JSONException {
    readFromJSON(src);
  }
}
