/*
 * Gson model of a user profile. Each field is bound to a JSON key with @SerializedName and marked
 * @Expose, and there are only getters, so values come from deserialization alone. sex is a
 * primitive and reads 0 when the key is missing, while userId stays null.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @Expose
    @SerializedName("headimgurl")
    private String headUrl;

    @Expose
    @SerializedName("nickname")
    private String nickName;

    @Expose
    @SerializedName("userId")
    private Long userId;

    @Expose
    @SerializedName("sex")
    private int sex;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public Long getUserId() {
        return userId;
    }
}
