/*
 * Gson writes rewardId under the key "reward_id"; the value is fixed at construction and nothing
 * reads it back.
 */
package tv.tok.visselkobe.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the gateway's reward exchange: the reward asked for.
 */
public class RewardExchangeBody {
    @SerializedName("reward_id")
    private final int rewardId;

    public RewardExchangeBody(int rewardId) {
        this.rewardId = rewardId;
    }
}
