/*
 * Gson-mapped settings for one mission. The JSON field "key" fills missionKey, and "description"
 * is read through getDesc. Only count can change after parsing.
 */
package com.milefen.gaming.toolbox.mission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MissionConfig {

    @Expose
    @SerializedName("amount")
    private int amount;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("key")
    private String missionKey;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("multiple")
    private int multiple;

    public int getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    /**
     * Decrements this object's count by one in place, so 3 becomes 2, and getCount then returns
     * the new value.
     */
    public void reduceCount(){
        count -- ;
    }

    public String getDesc() {
        return description;
    }

    public String getMissionKey() {
        return missionKey;
    }

    public int getMultiple() {
        return multiple;
    }

    public String getName() {
        return name;
    }
}
