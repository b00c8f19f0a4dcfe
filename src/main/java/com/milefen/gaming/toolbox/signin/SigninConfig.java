/*
 * Holds Gson-mapped sign-in state: a day count, a multiplier, an open-for-signing flag and a
 * day-to-reward map. After a successful sign-in, callers close signing and raise the count.
 */
package com.milefen.gaming.toolbox.signin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SigninConfig {

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("multiple")
    private int multiple;

    @Expose
    @SerializedName("isSign")
    private boolean signed;

    @Expose
    @SerializedName("config")
    private Map<String, Integer> config;

    public boolean allowSign() {
        return signed;
    }

    /**
     * Reads keys "1" up to the map size in order and skips any that are missing, so keys "1" and
     * "3" give only the first value.
     */
    public List<Integer> getConfigList() {
        List<Integer> list = new ArrayList<>();
        if (null != config && config instanceof Map) {
            for (int i = 1; i <= config.size(); i++) {
                if (config.containsKey(String.valueOf(i))) {
                    list.add(config.get(String.valueOf(i)));
                }
            }
        }
        return list;
    }

    public int getCount() {
        return count;
    }

    public int getMultiple() {
        return multiple;
    }

    /**
     * Only false is stored, so this method never reopens signing.
     */
    public void setAllowSign(boolean signed) {
        if (!signed) {
            this.signed = signed;
        }
    }

    public void updateCount() {
        this.count += 1;
    }
}
