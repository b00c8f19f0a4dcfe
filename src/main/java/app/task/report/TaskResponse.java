/*
 * ApiResponse subtype for TaskClient results; its constructor builds the -100 failure responses.
 */
package app.task.report;

import app.reward.api.ApiResponse;

public class TaskResponse extends ApiResponse {

    public TaskResponse(int errorCode, String status, String message) {
        super(errorCode, status, message);
    }

}
