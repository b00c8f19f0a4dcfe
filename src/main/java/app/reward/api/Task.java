/*
 * A Gson bean for one ranking task, with field names that are the JSON keys. Missing numbers read
 * 0, so a task without rankType counts as unusable, and a missing rankingMode ranks today's
 * scores.
 */
package app.reward.api;

import com.milefen.gaming.toolbox.ranking.RankingRewardInfo;

import java.util.List;

/**
 * A ranking task from the config: {key, rankingMode, rankType, rewardInfoList}.
 */
public class Task {
    private String key;

    /**
     * 1 ranks the best score ever; any other mode ranks today's scores.
     */
    private int rankingMode;

    /**
     * Sent to the ranking server; 0 means the task is not usable.
     */
    private int rankType;

    private List<RankingRewardInfo> rewardInfoList;

    public String getKey() {
        return key;
    }

    public int getRankingMode() {
        return rankingMode;
    }

    public int getRankType() {
        return rankType;
    }

    public List<RankingRewardInfo> getRewardInfoList() {
        return rewardInfoList;
    }
}
