/*
 * Gson-mapped record of one completed mission from the server's completed list, holding its task
 * key and count; either one is null when the JSON lacks that field.
 */
package com.milefen.gaming.toolbox.mission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MissionCompletedModel {
    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("taskKey")
    private String taskKey;

    public Integer getCount() {
        return count;
    }

    public String getTaskKey() {
        return taskKey;
    }
}
