/*
 * Read-only Gson model of a product entry: id, amount, detail, item and name, each mapped from the
 * JSON field named in its SerializedName.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponseDataProduct {

    /**
     * Boxed, like amount, so a missing JSON value stays null and the getters return null rather
     * than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer productId;

    @SerializedName("amount")
    @Expose
    private Integer amount;

    @SerializedName("detail")
    @Expose
    private String detail;

    @SerializedName("item")
    @Expose
    private String item;

    @SerializedName("name")
    @Expose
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
