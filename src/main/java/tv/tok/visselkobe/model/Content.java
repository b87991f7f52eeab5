/*
 * Holds one block of a page layout (an identifier, an order string and an array of ContentsItem
 * entries) and moves it between three forms. Gson can fill the fields from the JSON keys named in
 * the annotations. The JsonSerializable pair readFromJSON and writeToJSON reads and writes the
 * same keys by hand through JsonHelper. The Parcelable pair packs the block into an Android
 * Parcel. The nested ContentsItem follows the same three routes for each entry: Content hands its
 * array to ContentsItem.CREATOR on the Parcel path and passes ContentsItem.class to JsonHelper on
 * the JSON path.
 */
package tv.tok.visselkobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.visselkobe.soldanor.JsonSerializable;

public class Content implements Parcelable, JsonSerializable {
    @SerializedName("contentsID")
    private String              contentsID;

    @SerializedName("contentsItem")
    private ContentsItem[]      contentsItem;

    private String              order;

    /**
     * Rebuilds a Content from a Parcel by calling the Parcel constructor, so what it reads always
     * mirrors what writeToParcel wrote.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Builds a Content from a JSONObject for code that works with CacheableCreator; any
     * JSONException from readFromJSON passes through to the caller.
     */
    public static final CacheableCreator<Content> CACHEABLE_CREATOR = new CacheableCreator<Content>() {
        @Override
        public Content createFromJSON(JSONObject object) throws JSONException {
            return new Content(object);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: order, then contentsID, then the item
     * array. Both leading values are strings, so swapping the two reads would put the ID into
     * order and the order into contentsID without any error.
     */
    protected Content(Parcel in) {
        order = in.readString();
        contentsID = in.readString();
        // createTypedArray rebuilds each element with the ContentsItem CREATOR; a null array
        // written by writeTypedArray comes back as null rather than empty.
        contentsItem = in.createTypedArray(ContentsItem.CREATOR);
    }

    /**
     * Every field is set by readFromJSON, and a JSONException raised while reading escapes this
     * constructor, leaving no object.
     */
    public Content(JSONObject object) throws JSONException {
        readFromJSON(object);
    }

    /**
     * Stores the caller's array reference as it is, so later writes into that array change this
     * Content and its equals and hashCode results.
     */
    public Content(String contentsID, String order, ContentsItem[] contentsItem) {
        this.contentsID = contentsID;
        this.order = order;
        this.contentsItem = contentsItem;
    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format the Parcel constructor reads back, so a new
     * field must go into both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order);
        dest.writeString(contentsID);
        // Passes flags down so each ContentsItem receives them in its own writeToParcel call.
        dest.writeTypedArray(contentsItem, flags);
    }

    /**
     * Arrays.equals compares the items pair by pair with ContentsItem.equals. Two Contents holding
     * equal items in separate arrays are equal, but the same items in a different order are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Content content = (Content) o;
        return Objects.equals(contentsID, content.contentsID) && Objects.equals(order, content.order) && Arrays.equals(
                contentsItem, content.contentsItem);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode folds in each element's hashCode, which keeps the hash consistent with
        // the element-wise equals. For example, two instances with the same ID, the same order and
        // equal items in separate arrays hash alike.
        return Objects.hash(contentsID, order, Arrays.hashCode(contentsItem));
    }

    /**
     * Overwrites all three fields from the object through JsonHelper, so it can also refresh an
     * existing instance in place. The "contentsItem" value is turned into an array whose element
     * type is ContentsItem.
     */
    public void readFromJSON(JSONObject object) throws JSONException {
        contentsID = JsonHelper.optString(object, "contentsID");
        order = JsonHelper.optString(object, "order");
        contentsItem = JsonHelper.optArray(object, "contentsItem", ContentsItem.class);
    }

    /**
     * Writes under the same three keys readFromJSON reads; a key renamed in one method must be
     * renamed in the other, or a written object no longer reads back.
     */
    @Override
    public void writeToJSON(JSONObject object) throws JSONException {
        JsonHelper.putString(object, "contentsID", contentsID);
        JsonHelper.putString(object, "order", order);
        JsonHelper.putArray(object, "contentsItem", contentsItem);
    }

    public String getContentsID() {
        return contentsID;
    }

    /**
     * Returns the internal array itself, not a copy, so writes into it change this Content.
     */
    public ContentsItem[] getContentsItem() {
        return contentsItem;
    }

    public String getOrder() {
        return order;
    }

    public void setContentsID(String contentsID) {
        this.contentsID = contentsID;
    }

    public void setContentsItem(ContentsItem[] contentsItem) {
        this.contentsItem = contentsItem;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Block kinds of a page layout, each paired with a string id.
     */
    public enum ContentType {
        AD_HEADER                   ("ad_header"),
        HEAD_NEWS                   ("head_news"),
        MATCH_AREA                  ("match_area"),
        BANNER                      ("banner"),
        MATCH_DAY_AREA              ("match_day_area"),
        NEWS_VIDEO                  ("news_video"),
        SEE_ALL_NEWS                ("see_all_news"),
        SEE_ALL_VIDEO               ("see_all_video"),
        STANDING                    ("standing"),
        GOODS                       ("goods"),
        FANZONE                     ("fanzone"),
        PLAYERS                     ("players"),
        SCHEDULE                    ("schedule"),
        FOOTER_GOODS                ("footer_goods"),
        FOOTER_TICKETS              ("footer_tickets"),
        /**
         * The only constant whose id is not its lowercased name: FOOTER_BANNER carries
         * "home_footer_banner", so matching must use the id field, not name().
         */
        FOOTER_BANNER               ("home_footer_banner");

        /**
         * The string a block kind is known by in data; Enum.valueOf works on the constant name and
         * would not find a constant from this id.
         */
        public final String         id;

        ContentType(String value) {
            this.id = value;
        }
    }

    /**
     * One entry of a block. It carries link data in the destination fields, image URLs at three
     * sizes, goods data (itemName, price, bannerURL) and match data (date, title, gameKindName,
     * time, stadium, vs, priceUrl, purchaseUrl). Each string stays null and the flag stays false
     * until set.
     */
    public static class ContentsItem implements Parcelable, JsonSerializable {
        /**
         * Primitive, so it is false rather than null when absent; on a Parcel it travels as one
         * byte.
         */
        @SerializedName("destinationExternal")
        private boolean             destinationExternal;

        @SerializedName("destinationTitle")
        private String              destinationTitle            = null;

        @SerializedName("destinationTitleEN")
        private String              destinationTitleEN          = null;

        private String              imageLargeURL               = null;

        private String              imageMediumURL              = null;

        private String              imageSmallURL               = null;

        @SerializedName("destinationURL")
        private String              destinationURL              = null;

        private String              itemName                    = null;

        private String              price                       = null;

        private String              bannerURL                   = null;

        @SerializedName("date")
        private String              date;

        @SerializedName("title")
        private String              title;

        @SerializedName("gameKindName")
        private String              gameKindName;

        @SerializedName("time")
        private String              time;

        @SerializedName("stadium")
        private String              stadium;

        @SerializedName("vs")
        private String              vs;

        @SerializedName("priceUrl")
        private String              priceUrl;

        @SerializedName("purchaseUrl")
        private String              purchaseUrl;


        /**
         * Used by Content's Parcel constructor through createTypedArray to rebuild each entry of
         * the array.
         */
        public static final Creator<ContentsItem> CREATOR = new Creator<ContentsItem>() {
            @Override
            public ContentsItem createFromParcel(Parcel in) {
                return new ContentsItem(in);
            }

            @Override
            public ContentsItem[] newArray(int size) {
                return new ContentsItem[size];
            }
        };

        public static final CacheableCreator<ContentsItem> CACHEABLE_CREATOR = new CacheableCreator<ContentsItem>() {
            @Override
            public ContentsItem createFromJSON(JSONObject object) throws JSONException {
                return new ContentsItem(object);
            }

            @Override
            public ContentsItem[] newArray(int size) {
                return new ContentsItem[size];
            }
        };

        /**
         * Reads the eighteen values in the same order writeToParcel writes them. Every value after
         * the first is a string, so a misplaced read shifts data into the wrong fields without any
         * error. Any nonzero byte restores destinationExternal as true.
         */
        protected ContentsItem(Parcel in) {
            destinationExternal = in.readByte() != 0;
            destinationTitle = in.readString();
            destinationTitleEN = in.readString();
            imageLargeURL = in.readString();
            imageMediumURL = in.readString();
            imageSmallURL = in.readString();
            destinationURL = in.readString();
            itemName = in.readString();
            price = in.readString();
            bannerURL = in.readString();
            date = in.readString();
            title = in.readString();
            gameKindName = in.readString();
            time = in.readString();
            stadium = in.readString();
            vs = in.readString();
            priceUrl = in.readString();
            purchaseUrl = in.readString();
        }

        /**
         * Protected, so code outside the package and outside subclasses builds items from JSON
         * through CACHEABLE_CREATOR, or through the public no-argument constructor followed by
         * readFromJSON.
         */
        protected ContentsItem(JSONObject object) throws JSONException {
            readFromJSON(object);
        }

        /**
         * Leaves every string null and destinationExternal false; the fields can then be filled by
         * setters, readFromJSON or Gson.
         */
        public ContentsItem() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Stores the flag as 1 for true and 0 for false, which the Parcel constructor turns
            // back with readByte() != 0.
            dest.writeByte((byte) (destinationExternal ? 1 : 0));
            dest.writeString(destinationTitle);
            dest.writeString(destinationTitleEN);
            dest.writeString(imageLargeURL);
            dest.writeString(imageMediumURL);
            dest.writeString(imageSmallURL);
            dest.writeString(destinationURL);
            dest.writeString(itemName);
            dest.writeString(price);
            dest.writeString(bannerURL);
            dest.writeString(date);
            dest.writeString(title);
            dest.writeString(gameKindName);
            dest.writeString(time);
            dest.writeString(stadium);
            dest.writeString(vs);
            dest.writeString(priceUrl);
            dest.writeString(purchaseUrl);
        }

        /**
         * Compares all eighteen fields: the flag with ==, and each string with Objects.equals so
         * that two nulls count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ContentsItem that = (ContentsItem) o;
            return destinationExternal == that.destinationExternal && Objects.equals(destinationTitle,
                                                                                     that.destinationTitle) && Objects.equals(
                    destinationTitleEN,
                    that.destinationTitleEN) && Objects.equals(imageLargeURL, that.imageLargeURL) && Objects.equals(
                    imageMediumURL,
                    that.imageMediumURL) && Objects.equals(imageSmallURL,
                                                           that.imageSmallURL) && Objects.equals(
                    destinationURL,
                    that.destinationURL) && Objects.equals(
                    itemName,
                    that.itemName) && Objects.equals(price, that.price) && Objects.equals(bannerURL, that.bannerURL) && Objects.equals(
                    date,
                    that.date) && Objects.equals(title, that.title) && Objects.equals(gameKindName,
                                                                                              that.gameKindName) && Objects.equals(
                    time,
                    that.time) && Objects.equals(stadium, that.stadium) && Objects.equals(vs,
                                                                                                   that.vs) && Objects.equals(
                    priceUrl,
                    that.priceUrl) && Objects.equals(purchaseUrl, that.purchaseUrl);
        }

        @Override
        public int hashCode() {
            // Hashes the same eighteen fields that equals compares, so equal items always hash
            // alike; Objects.hash boxes the boolean.
            return Objects.hash(destinationExternal, destinationTitle, destinationTitleEN, imageLargeURL, imageMediumURL, imageSmallURL, destinationURL, itemName, price, bannerURL, date, title, gameKindName, time, stadium, vs, priceUrl, purchaseUrl);
        }

        /**
         * Overwrites each field from its matching key through JsonHelper, using the same key
         * strings as writeToJSON.
         */
        public void readFromJSON(JSONObject jso) throws JSONException {
            destinationExternal = JsonHelper.optBoolean(jso, "destinationExternal");
            destinationTitle = JsonHelper.optString(jso, "destinationTitle");
            destinationTitleEN = JsonHelper.optString(jso, "destinationTitleEN");
            imageLargeURL = JsonHelper.optString(jso, "imageLargeURL");
            imageMediumURL = JsonHelper.optString(jso, "imageMediumURL");
            imageSmallURL = JsonHelper.optString(jso, "imageSmallURL");
            destinationURL = JsonHelper.optString(jso, "destinationURL");
            itemName = JsonHelper.optString(jso, "itemName");
            price = JsonHelper.optString(jso, "price");
            bannerURL = JsonHelper.optString(jso, "bannerURL");
            date = JsonHelper.optString(jso, "date");
            title = JsonHelper.optString(jso, "title");
            gameKindName = JsonHelper.optString(jso, "gameKindName");
            time = JsonHelper.optString(jso, "time");
            stadium = JsonHelper.optString(jso, "stadium");
            vs = JsonHelper.optString(jso, "vs");
            priceUrl = JsonHelper.optString(jso, "priceUrl");
            purchaseUrl = JsonHelper.optString(jso, "purchaseUrl");
        }

        /**
         * Writes all eighteen fields under the keys readFromJSON reads. A new field needs an entry
         * here and in readFromJSON, in both Parcel methods at the same position, in equals and in
         * hashCode.
         */
        @Override
        public void writeToJSON(JSONObject jso) throws JSONException {
            JsonHelper.putBoolean(jso, "destinationExternal", destinationExternal);
            JsonHelper.putString(jso, "destinationTitle", destinationTitle);
            JsonHelper.putString(jso, "destinationTitleEN", destinationTitleEN);
            JsonHelper.putString(jso, "imageLargeURL", imageLargeURL);
            JsonHelper.putString(jso, "imageMediumURL", imageMediumURL);
            JsonHelper.putString(jso, "imageSmallURL", imageSmallURL);
            JsonHelper.putString(jso, "destinationURL", destinationURL);
            JsonHelper.putString(jso, "itemName", itemName);
            JsonHelper.putString(jso, "price", price);
            JsonHelper.putString(jso, "bannerURL", bannerURL);
            JsonHelper.putString(jso, "date", date);
            JsonHelper.putString(jso, "title", title);
            JsonHelper.putString(jso, "gameKindName", gameKindName);
            JsonHelper.putString(jso, "time", time);
            JsonHelper.putString(jso, "stadium", stadium);
            JsonHelper.putString(jso, "vs", vs);
            JsonHelper.putString(jso, "priceUrl", priceUrl);
            JsonHelper.putString(jso, "purchaseUrl", purchaseUrl);
        }

        public String getBannerURL() {
            return bannerURL;
        }

        public String getDate() {
            return date;
        }

        public String getDestinationTitle() {
            return destinationTitle;
        }

        public String getDestinationTitleEN() {
            return destinationTitleEN;
        }

        public String getDestinationURL() {
            return destinationURL;
        }

        public String getGameKindName() {
            return gameKindName;
        }

        public String getImageLargeURL() {
            return imageLargeURL;
        }

        public String getImageMediumURL() {
            return imageMediumURL;
        }

        public String getImageSmallURL() {
            return imageSmallURL;
        }

        public String getItemName() {
            return itemName;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceUrl() {
            return priceUrl;
        }

        public String getPurchaseUrl() {
            return purchaseUrl;
        }

        public String getStadium() {
            return stadium;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getVs() {
            return vs;
        }

        public boolean isDestinationExternal() {
            return destinationExternal;
        }

        public void setBannerURL(String bannerURL) {
            this.bannerURL = bannerURL;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDestinationExternal(boolean destinationExternal) {
            this.destinationExternal = destinationExternal;
        }

        public void setDestinationTitle(String destinationTitle) {
            this.destinationTitle = destinationTitle;
        }

        public void setDestinationTitleEN(String destinationTitleEN) {
            this.destinationTitleEN = destinationTitleEN;
        }

        public void setDestinationURL(String destinationURL) {
            this.destinationURL = destinationURL;
        }

        public void setGameKindName(String gameKindName) {
            this.gameKindName = gameKindName;
        }

        public void setImageLargeURL(String imageLargeURL) {
            this.imageLargeURL = imageLargeURL;
        }

        public void setImageMediumURL(String imageMediumURL) {
            this.imageMediumURL = imageMediumURL;
        }

        public void setImageSmallURL(String imageSmallURL) {
            this.imageSmallURL = imageSmallURL;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPriceUrl(String priceUrl) {
            this.priceUrl = priceUrl;
        }

        public void setPurchaseUrl(String purchaseUrl) {
            this.purchaseUrl = purchaseUrl;
        }

        public void setStadium(String stadium) {
            this.stadium = stadium;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }
    }
}
