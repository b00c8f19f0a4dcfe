package com.milefen.gaming.toolbox;

import g.h.a.a.a_2;
import g.h.a.a.c;

/**
 * Nickname is the only field with a setter. The int fields read 0 unless assigned.
 */
public class CommonResponseDataRank {

    @a_2
    @c("nickname")
    private String nickname;

    @a_2
    @c("headImg")
    private String headImg;

    @a_2
    @c("weHeadimgurl")
    private String weHeadimgurl;

    @a_2
    @c("score")
    private int score;

    @a_2
    @c("ranking")
    private int ranking;

    @a_2
    @c("weNickname")
    private String weNickname;

    @a_2
    @c("userId")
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
