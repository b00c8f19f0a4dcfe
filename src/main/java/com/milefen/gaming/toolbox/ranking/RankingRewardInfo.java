/*
 * Holds one reward tier of a ranking task as Gson reads it from JSON: group number, lowest and
 * highest ranking bounds, coin amount and description. The class has no setters, and
 * RankingTools.getRewardInfoList returns these objects for each task key.
 */
package com.milefen.gaming.toolbox.ranking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RankingRewardInfo {
    // 排名组编号
    @Expose
    @SerializedName("rank")
    private int groupNum;

    // 最低排名
    @Expose
    @SerializedName("min")
    private int minRanking;

    // 最大排名
    @Expose
    @SerializedName("max")
    private int maxRanking;

    // 积分
    @Expose
    @SerializedName("coin")
    private int coin;

    // 介绍
    @Expose
    @SerializedName("desc")
    private String desc;

    public int getCoin() {
        return coin;
    }

    public String getDesc() {
        return desc;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public int getMaxRanking() {
        return maxRanking;
    }

    public int getMinRanking() {
        return minRanking;
    }
}
