package com.milefen.gaming.toolbox;

import g.h.a.a.a_2;
import g.h.a.a.c;

/**
 * Every getter returns a boxed value, so amount and productId may be null.
 */
public class CommonResponseDataProduct {

    @c("id")
    @a_2
    private Integer productId;

    @c("amount")
    @a_2
    private Integer amount;

    @c("detail")
    @a_2
    private String detail;

    @c("item")
    @a_2
    private String item;

    @c("name")
    @a_2
    private String name;

    public Integer getAmount() {
        return amount;
    }

    public String getDetail() {
        return detail;
    }

    public String getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public Integer getProductId() {
        return productId;
    }
}
