/*
 * Gson data holder for one task's progress, exposing the stage and id read from JSON keys stage
 * and id.
 */
package app.task.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskProgress {
    @Expose @SerializedName("stage") private int stage;
    @Expose @SerializedName("id") private int id;

    public int getStage() {
        return stage;
    }

    public int getId() {
        return id;
    }
}
