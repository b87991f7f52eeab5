package tv.tok.visselkobe.soldanor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both creators below return a NewsArticle for the "article" and "youtube" types alike, and null
 * for any other type.
 */
public abstract class News implements Parcelable, JsonSerializable {
    public String id = null;
    public Date datetime = null;
    public String type = null;

    protected News() { }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            // The type is the string after the id (see NewsArticle.writeToParcel). It is only
            // peeked here, as NewsArticle's constructor reads the whole entry.
            int start = source.dataPosition();
            source.readString();
            String type = source.readString();
            source.setDataPosition(start);
            // Currently only support these formats.
            if (!"article".equals(type) && !"youtube".equals(type)) {
                // Callers receive null for an unsupported type, and that entry is still read so
                // the parcel stays positioned at the next entry.
                new NewsArticle(source);
                return null;
            }
            return new NewsArticle(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    Date readDate(Parcel source) {
        long time = source.readLong();
        return time > 0 ? new Date(time) : null;
    }

    public static final CacheableCreator<News> CACHEABLE_CREATOR = new CacheableCreator<News>() {
        @Override
        public News createFromJSON(JSONObject json) throws JSONException {
            // The type is read from the "_type" key, not from "type".
            String type = JsonHelper.optString(json, "_type");
            // Currently only support these formats.
            if (!"article".equals(type) && !"youtube".equals(type)) {
                return null;
            }
            return new NewsArticle(json);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass keeps different subclasses unequal. Only id, datetime and type are compared, so
        // subclass fields matter only if a subclass overrides equals.
        if (o == null || getClass() != o.getClass()) return false;
        News news = (News) o;
        return Objects.equals(id, news.id)
                && Objects.equals(datetime, news.datetime)
                && Objects.equals(type, news.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, datetime, type);
    }

    @Override
    public String toString() {
        return "News{" +
                "id='" + id + '\'' +
                ", datetime=" + datetime +
                ", type='" + type + '\'' +
                '}';
    }
}
