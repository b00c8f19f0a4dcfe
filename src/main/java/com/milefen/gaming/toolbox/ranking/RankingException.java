/*
 * Turns a failed ApiResponse into a checked exception whose message reads "status(code): message".
 */
package com.milefen.gaming.toolbox.ranking;

import app.reward.api.ApiResponse;

public class RankingException extends Exception {
    public RankingException(ApiResponse apiResponse) {
        super(String.format("%s(%s): %s", apiResponse.getStatus(), apiResponse.getCode(), apiResponse.getMessage()));
    }
}
