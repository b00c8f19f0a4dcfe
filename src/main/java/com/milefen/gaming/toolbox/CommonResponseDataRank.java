/*
 * Gson model of one leaderboard row. It holds the user's own nickname and head image alongside the
 * WeChat ones, plus score, ranking and user id; nickname is the only field with a setter.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponseDataRank {

    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("headImg")
    private String headImg;

    @Expose
    @SerializedName("weHeadimgurl")
    private String weHeadimgurl;

    /**
     * Primitive fields keep 0 when the JSON omits them, so a missing score or ranking reads as 0,
     * not null.
     */
    @Expose
    @SerializedName("score")
    private int score;

    @Expose
    @SerializedName("ranking")
    private int ranking;

    @Expose
    @SerializedName("weNickname")
    private String weNickname;

    @Expose
    @SerializedName("userId")
    private int userId;

    public String getHeadImg() {
        return headImg;
    }

    public String getNickname() {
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

    public String getWeHeadimgurl() {
        return weHeadimgurl;
    }

    public String getWeNickname() {
        return weNickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
