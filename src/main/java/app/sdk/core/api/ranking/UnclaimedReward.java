/*
 * A Gson bean for a pending ranking reward. fetchTime is transient, so Gson neither writes nor
 * reads it, and it holds only what setFetchTime stores.
 */
package app.sdk.core.api.ranking;

/**
 * A ranking reward the user has not claimed yet, sent with the login as "unclaimedData".
 */
public class UnclaimedReward {
    private long rewardId;
    private int amount;
    private String desc;

    /**
     * Last moment (epoch ms) the reward can be claimed.
     */
    private long endTimestamp;

    /**
     * When the client received the reward (epoch ms); set locally, not on the wire.
     */
    private transient long fetchTime;

    public long getRewardId() {
        return rewardId;
    }

    public int getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }
}
