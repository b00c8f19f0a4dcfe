/*
 * Gson model of one withdrawal record: order id, status code, description, creation time string
 * and amount, with the raw status turned into the Status enum when read.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedEnvelopeWithdrawalRecord {

    @Expose
    @SerializedName("orderId")
    private String orderId;

    /**
     * Left boxed so that a missing value can be told apart from the code 0, which means Accepted.
     */
    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("description")
    private String describe;

    @Expose
    @SerializedName("createTimeStr")
    private String createTime;

    @Expose
    @SerializedName("amount")
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescribe() {
        return describe;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Passes the boxed status through; a missing status gives Unknown.
     */
    public Status getStatus() {
        return Status.fromInt(status);
    }

    public enum Status {
        Accepted, Paid, Unknown;

        /**
         * 0 maps to Accepted and 1 to Paid. Any other number, or null, gives Unknown.
         */
        public static Status fromInt(Integer status) {
            // This check must come before the switch, which unboxes status and would throw
            // NullPointerException on null.
            if (status == null) {
                return Unknown;
            }
            switch (status) {
                case 0:
                    return Accepted;
                case 1:
                    return Paid;
            }
            return Unknown;
        }
    }
}
