/*
 * Request body for task achievement that adds a task index, a related id and a stage to the
 * BaseRequest fields, serialized under the JSON keys ti, re_id and stage.
 */
package app.task.achieve;

import android.content.Context;

import app.reward.api.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AchieveRequest extends BaseRequest {
    @Expose @SerializedName("ti")    private int taskIndex;
    @Expose @SerializedName("re_id") private int relatedId;
    @Expose @SerializedName("stage") private int stage;

    public AchieveRequest(Context context) {
        super(context);
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }
}
