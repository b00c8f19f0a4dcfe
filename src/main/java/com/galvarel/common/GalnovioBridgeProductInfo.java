/*
 * Holds one product's id, name, description, price and item as strings under the JSON keys given
 * by SerializedName. The fields are filled from a CommonResponseDataProduct and can then be
 * replaced one by one through the setters.
 */
package com.galvarel.common;

import com.milefen.gaming.toolbox.CommonResponseDataProduct;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GalnovioBridgeProductInfo {
    @Expose
    @SerializedName("goodsId")
    private String goodsId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("item")
    private String item;

    public GalnovioBridgeProductInfo(CommonResponseDataProduct product) {
        // The text form of id and amount; one the server left out stays a null field.
        this.goodsId = product.getProductId() == null ? null : "" + product.getProductId();

        this.name = product.getName();
        // desc takes the product's detail text.
        this.desc = product.getDetail();

        this.price = product.getAmount() == null ? null : "" + product.getAmount();
        this.item = product.getItem();

    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
