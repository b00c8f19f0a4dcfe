package com.galvarel.common;

import com.milefen.gaming.toolbox.CommonResponseDataProduct;

import h.h.a.a.a_2;
import h.h.a.a.c;

/**
 * Product entry with every field held as a String.
 */
public class GalnovioBridgeProductInfo {
    @a_2
    @c("goodsId")
    private String goodsId;
    @a_2
    @c("name")
    private String name;
    @a_2
    @c("desc")
    private String desc;
    @a_2
    @c("price")
    private String price;
    @a_2
    @c("item")
    private String item;

    public GalnovioBridgeProductInfo(CommonResponseDataProduct product) {
        // Concatenation stores the text form of id and amount; a null reference becomes the text
        // "null" rather than a null field.
        this.goodsId = "" + product.getProductId();

        this.name = product.getName();
        this.desc = product.getDetail();

        this.price = "" + product.getAmount();
        this.item = product.getItem();

    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGoodsId(String goodsID) {
        this.goodsId = goodsID;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String val) {
        this.price = val;
    }
}
