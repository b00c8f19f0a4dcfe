package com.milefen.gaming.toolbox.mission;

import g.h.a.a.a_2;
import g.h.a.a.c;

/**
 * Built from a response map via Gson, so absent keys leave fields null.
 */
public class MissionCompletedModel {
    @a_2
    @c("count")
    private Integer count;
    @a_2
    @c("taskKey")
    private String taskKey;

    public Integer getCount() {
        return count;
    }

    public String getTaskKey() {
        return taskKey;
    }
}
