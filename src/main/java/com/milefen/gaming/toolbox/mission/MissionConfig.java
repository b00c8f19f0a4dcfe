package com.milefen.gaming.toolbox.mission;

import g.h.a.a.a_2;
import g.h.a.a.c;

/**
 * Mission entry read from configuration; the annotation names map JSON keys to fields, e.g. "key"
 * fills missionKey.
 */
public class MissionConfig {

    @a_2
    @c("amount")
    private int amount;

    @a_2
    @c("count")
    private int count;

    @a_2
    @c("key")
    private String missionKey;

    @a_2
    @c("description")
    private String description;

    @a_2
    @c("name")
    private String name;

    @a_2
    @c("multiple")
    private int multiple;

    public int getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    /**
     * Only decrements; nothing here keeps count from going below zero.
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
