/*
 * Read-only Gson model of one red-envelope buff entry: an int buff, a key string and an int
 * ranking, with the ints left at 0 when the JSON omits them.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedEnvelopeBuff {

    @Expose
    @SerializedName("buff")
    private int buff;

    @Expose
    @SerializedName("key")
    private String buffKey;

    @Expose
    @SerializedName("ranking")
    private int ranking;

    public int getBuff() {
        return buff;
    }

    public String getBuffKey() {
        return buffKey;
    }

    public int getRanking() {
        return ranking;
    }
}
