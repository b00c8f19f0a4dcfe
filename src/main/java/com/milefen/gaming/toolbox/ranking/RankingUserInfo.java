/*
 * Holds one leaderboard row for display, copied field by field from a CommonResponseDataRank. The
 * two display getters prefer the we-prefixed nickname and head image whenever those are non-empty.
 */
package com.milefen.gaming.toolbox.ranking;

import com.milefen.gaming.toolbox.CommonResponseDataRank;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.sdk.core.util.StringUtils;

public class RankingUserInfo {
    @Expose
    @SerializedName("headImg")
    private String headImg;

    @Expose
    @SerializedName("userId")
    private int userId;

    @Expose
    @SerializedName("score")
    private int score;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("ranking")
    private int ranking;

    @Expose
    @SerializedName("weNickname")
    private String weNickname;

    @Expose
    @SerializedName("weHeadimgurl")
    private String weHeadImgUrl;

    public RankingUserInfo(CommonResponseDataRank data) {
        nickname = data.getNickname();
        headImg = data.getHeadImg();
        score = data.getScore();
        ranking = data.getRanking();
        userId = data.getUserId();
        weHeadImgUrl = data.getWeHeadimgurl();
        weNickname = data.getWeNickname();
    }

    /**
     * A non-empty weHeadImgUrl is written into headImg itself, so headImg keeps that value after
     * the first such call.
     */
    public String getHeadImg() {
        if(StringUtils.isNotEmpty(weHeadImgUrl)){
            headImg = weHeadImgUrl;
        }
        return headImg;
    }

    /**
     * A non-empty weNickname overwrites nickname on every call, so it wins over any name given by
     * the constructor or setNickname.
     */
    public String getNickname() {
        if(StringUtils.isNotEmpty(weNickname)){
            nickname = weNickname;
        }
        return nickname;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public int getUserId() {
        return userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
