/*
 * Gson model of one coin transaction record: creation time string, description, amount, record id
 * and user id, each mapped from the JSON name in its SerializedName and read through getters.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinRecord {
    @SerializedName("createTimeStr")
    @Expose
    private String date;

    @SerializedName("description")
    @Expose
    private String desc;

    @SerializedName("amount")
    @Expose
    private Integer amount;

    @SerializedName("id")
    @Expose
    private Integer recordId;

    @SerializedName("userId")
    @Expose
    private Integer userId;

    /**
     * Unboxes amount, so a record with no amount makes this throw NullPointerException.
     */
    public int getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public Integer getUserId() {
        return userId;
    }
}
