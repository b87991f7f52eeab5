/*
 * Holds a version string and an array of Content items. It is built either from a JSONObject
 * through JsonHelper or from an Android Parcel, and it can be written back to either form. CREATOR
 * serves the parceling path and CACHEABLE_CREATOR the JSON path, and both delegate to the matching
 * constructor. The nested records and Players are small typed wrappers around a Content, a content
 * item, a height or link data. Records give value equality by component.
 */
package tv.tok.visselkobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.visselkobe.soldanor.JsonSerializable;

public class TopContent implements Parcelable, JsonSerializable {
	private String version;
	private Content[] contents;

	/**
	 * Fills both fields from src. Any JSONException raised while reading reaches the caller.
	 */
	public TopContent(JSONObject src) throws JSONException {
		readFromJSON(src);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Content[] getContents() {
		return contents;
	}

	public String getVersion() {
		return version;
	}

	public void readFromJSON(JSONObject src) throws JSONException {
		version = JsonHelper.optString(src, "version");
		contents = JsonHelper.optArray(src, "contents", Content.class);
	}

	public void setContents(Content[] contents) {
		this.contents = contents;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void writeToJSON(JSONObject dst) throws JSONException {
		JsonHelper.putString(dst, "version", version);
		JsonHelper.putArray(dst, "contents", contents);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor, version first and then contents, or
		// reading will misalign.
		dest.writeString(version);
		dest.writeTypedArray(contents, flags);
	}

	protected TopContent(Parcel in) {
		version = in.readString();
		contents = in.createTypedArray(Content.CREATOR);
	}

	public static final Parcelable.Creator<TopContent> CREATOR = new Parcelable.Creator<TopContent>() {
		@Override
		public TopContent createFromParcel(Parcel source) {
			return new TopContent(source);
		}

		@Override
		public TopContent[] newArray(int size) {
			return new TopContent[size];
		}
	};

	public static final CacheableCreator<TopContent> CACHEABLE_CREATOR = new CacheableCreator<TopContent>() {
		@Override
		public TopContent createFromJSON(JSONObject src) throws JSONException {
			return new TopContent(src);
		}

		@Override
		public TopContent[] newArray(int size) {
			return new TopContent[size];
		}
	};

	public enum SeeAll {
		NEWS(), VIDEO()
	}

	public record HeadNews(Content content) {};
	public record Banner(Content content) {}
	public record MatchDayArea(Content.ContentsItem contentsItem) {}
	public record Goods(Content content) {}
	public record FanZone(Content content) {}
	public record FooterBanner(Content content) {}
	public record Divider(int height) {}

	public record Schedule(String title, String url, boolean externalWeb) {}
	/**
	 * Holds no state, and any two Players instances compare equal.
	 */
	public static class Players {
		public Players() {}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Players;
		}
	}
}
