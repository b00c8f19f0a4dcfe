/*
 * Checked exception whose message is built from an AchieveResponse as "status(code): message".
 */
package com.milefen.gaming.toolbox.achievement;

import app.task.achieve.AchieveResponse;

public class AchievementException extends Exception {
    public AchievementException(AchieveResponse response) {
        super(String.format("%s(%s): %s", response.getStatus(), response.getCode(), response.getMessage()));
    }
}
