/*
 * Request body for task reports that adds day, task index and stage (JSON keys day, ti, stage) to
 * BaseRequest; day has no setter here, so it stays 0.
 */
package app.task.report;

import android.content.Context;

import app.reward.api.BaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportRequest extends BaseRequest {
    @Expose @SerializedName("day")   private int day;
    @Expose @SerializedName("ti")    private int taskIndex;
    @Expose @SerializedName("stage") private int stage;

    public ReportRequest(Context context) {
        super(context);
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
