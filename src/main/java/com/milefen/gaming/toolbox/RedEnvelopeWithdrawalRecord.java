package com.milefen.gaming.toolbox;

import g.h.a.a.a_2;
import g.h.a.a.c;

public class RedEnvelopeWithdrawalRecord {

    @a_2
    @c("orderId")
    private String orderId;

    @a_2
    @c("status")
    private Integer status;

    @a_2
    @c("description")
    private String describe;

    @a_2
    @c("createTimeStr")
    private String createTime;

    @a_2
    @c("amount")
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
     * Passes the boxed status through, so a null status throws NullPointerException inside the
     * switch.
     */
    public Status getStatus() {
        return Status.fromInt(status);
    }

    public enum Status {
        Accepted, Paid, Unknown;

        /**
         * 0 maps to Accepted and 1 to Paid. Any other number gives Unknown, and null throws on
         * unboxing.
         */
        public static Status fromInt(Integer status) {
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
