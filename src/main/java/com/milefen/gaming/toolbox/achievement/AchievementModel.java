/*
 * Gson model of one task entry, filled only by deserialization through its @SerializedName keys.
 * The int fields default to 0 when their key is absent; the string fields stay null.
 */
package com.milefen.gaming.toolbox.achievement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AchievementModel {
    /**
     * AchievementTools.achievementAccept matches this key against the caller's key to find the
     * achievementId it sends to the server.
     */
    @Expose
    @SerializedName("key")
    private String achievementKey;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("multiple")
    private int multiple;
    @Expose
    @SerializedName("count")
    private int count;
    @Expose
    @SerializedName("id")
    private int achievementId;
    @Expose
    @SerializedName("amount")
    private int achievementAmount;
    @Expose
    @SerializedName("complete")
    private int completeCount;

    public String getAchievementKey() {
        return achievementKey;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getCount() {
        return count;
    }

    public int getAchievementId() {
        return achievementId;
    }

    public int getAchievementAmount() {
        return achievementAmount;
    }

    public int getCompleteCount() {
        return completeCount;
    }
}
