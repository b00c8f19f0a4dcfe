package com.milefen.gaming.toolbox;

import g.h.a.a.a_2;
import g.h.a.a.c;

/**
 * Fields are read only through getters and have no setters.
 */
public class CoinRecord {
    @c("createTimeStr")
    @a_2
    private String date;

    @c("description")
    @a_2
    private String desc;

    @c("amount")
    @a_2
    private Integer amount;

    @c("id")
    @a_2
    private Integer recordId;

    @c("userId")
    @a_2
    private Integer userId;

    /**
     * Unboxes amount, so a null amount throws NullPointerException.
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
