/*
 * Gson model of a withdrawal record with amount, coin and status. The fields are boxed Integers,
 * so a key missing from the JSON reads back as null rather than 0.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WithdrawalInfo {

    @Expose
    @SerializedName("amount")
    private Integer amount;

    @Expose
    @SerializedName("coin")
    private Integer coin;

    @Expose
    @SerializedName("status")
    private Integer status;

    public Integer getAmount() {
        return this.amount;
    }

    public Integer getCoin() {
        return this.coin;
    }

    public Integer getStatus() {
        return this.status;
    }
}
