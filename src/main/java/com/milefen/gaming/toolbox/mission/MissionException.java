/*
 * Checked exception whose message joins a task response's status, code and message in the form
 * "status(code): message".
 */
package com.milefen.gaming.toolbox.mission;

import app.task.report.TaskResponse;

public class MissionException extends Exception {

    public MissionException(TaskResponse taskResponse) {
        super(String.format("%s(%s): %s", taskResponse.getStatus(), taskResponse.getCode(), taskResponse.getMessage()));
    }
}
