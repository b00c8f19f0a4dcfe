/*
 * ApiResponse subtype for AchieveClient results; its constructor builds the -100 failure
 * responses.
 */
package app.task.achieve;

import app.reward.api.ApiResponse;

public class AchieveResponse extends ApiResponse {

    public AchieveResponse(int errorCode, String status, String message) {
        super(errorCode, status, message);
    }
}
