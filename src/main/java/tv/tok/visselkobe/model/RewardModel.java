/*
 * Holds one stamp mission reward, mapped by Gson from snake_case JSON keys, whose reward Type is
 * chosen from numeric string codes. It passes between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel share one fixed field order, sending the enum by its
 * constant name and keeping a null type as null. Equality compares all nine fields while the hash
 * uses only the reward ID, which stays consistent because equal objects share that ID. isExchanged
 * turns the integer flag into a boolean.
 */
package tv.tok.visselkobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.jetbrains.annotations.Contract;

public class RewardModel implements Parcelable {
    @SerializedName("stamp_mission_reward_id")
    private int     stampMissionRewardId;

    @SerializedName("stamp_mission_condition_name")
    private String  stampMissionConditionName;

    @SerializedName("threshold")
    private int     threshold;

    @SerializedName("reward_name")
    private String  rewardName;

    @SerializedName("type")
    private Type    type;

    @SerializedName("description")
    private String  description;

    @SerializedName("image_url")
    private String  imageUrl;

    @SerializedName("exchanged_date")
    private String  exchangedDate;

    @SerializedName("exchanged_flg")
    private int exchangedFlg;

    public enum Type {
        @SerializedName("1010")
        RPoint,
        @SerializedName("1020")
        RaCoupon,
        @SerializedName("1030")
        Goods,
        @SerializedName("1040")
        PresentApply
    }

    /**
     * Reads in the same order writeToParcel writes. The type travels as its constant name, so
     * Goods is written as "Goods" and restored by Type.valueOf, and a null string restores a null
     * type.
     */
    protected RewardModel(Parcel in) {
        stampMissionRewardId = in.readInt();
        stampMissionConditionName = in.readString();
        threshold = in.readInt();
        rewardName = in.readString();
        String typeName = in.readString();
        // Type.valueOf throws IllegalArgumentException for a name that matches no constant, so
        // renaming a constant makes Parcels holding the earlier name unreadable.
        type = typeName == null ? null : Type.valueOf(typeName);
        description = in.readString();
        imageUrl = in.readString();
        exchangedDate = in.readString();
        exchangedFlg = in.readInt();
    }


    public static final Creator<RewardModel> CREATOR = new Creator<RewardModel>() {
        // These @Contract annotations tell static analysis that each call returns a new object;
        // they have no effect at run time.
        @Contract("_ -> new")
        @Override
        public RewardModel createFromParcel(Parcel in) {
            return new RewardModel(in);
        }

        @Contract(value = "_ -> new", pure = true)
        @Override
        public RewardModel[] newArray(int size) {
            return new RewardModel[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getExchangedDate() {
        return exchangedDate;
    }

    public int getExchangedFlg() {
        return exchangedFlg;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getStampMissionConditionName() {
        return stampMissionConditionName;
    }

    public int getStampMissionRewardId() {
        return stampMissionRewardId;
    }

    public int getThreshold() {
        return threshold;
    }

    public Type getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExchangedDate(String exchangedDate) {
        this.exchangedDate = exchangedDate;
    }

    public void setExchangedFlg(int exchangedFlg) {
        this.exchangedFlg = exchangedFlg;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public void setStampMissionConditionName(String stampMissionConditionName) {
        this.stampMissionConditionName = stampMissionConditionName;
    }

    public void setStampMissionRewardId(int stampMissionRewardId) {
        this.stampMissionRewardId = stampMissionRewardId;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stampMissionRewardId);
        dest.writeString(stampMissionConditionName);
        dest.writeInt(threshold);
        dest.writeString(rewardName);
        // Sends name() rather than the JSON code, and null when no type is set, which the null
        // check in the Parcel constructor relies on.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(exchangedDate);
        dest.writeInt(exchangedFlg);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RewardModel that = (RewardModel) o;
        return stampMissionRewardId == that.stampMissionRewardId && threshold == that.threshold && exchangedFlg == that.exchangedFlg && Objects.equals(
                stampMissionConditionName,
                that.stampMissionConditionName) && Objects.equals(rewardName,
                                                                  that.rewardName) && type == that.type && Objects.equals(
                description,
                that.description) && Objects.equals(imageUrl, that.imageUrl) && Objects.equals(exchangedDate,
                                                                                        that.exchangedDate);
    }

    @Override
    public int hashCode() {
        // Uses only the ID, one of the fields equals checks, so equal rewards always share a hash.
        // Rewards that differ only in other fields collide in hash-based collections but stay
        // unequal.
        return Objects.hash(stampMissionRewardId);
    }

    /**
     * Any nonzero flag counts as exchanged: 1 or 2 give true, while 0, the default, gives false.
     */
    public boolean isExchanged() {
        return exchangedFlg != 0;
    }
}
