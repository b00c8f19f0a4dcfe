/*
 * Writes one log line per heartbeat response and changes nothing. The checks run in order: null, a
 * nonzero code, then missing data. So a failed response is logged by its code alone.
 */
package app.sdk.core.util;

import com.milefen.gaming.utils.Logger;

import app.event.HeartbeatResponse;

/**
 * Logs each heartbeat response before LocalConfigManager applies it.
 */
public class ResponseUtils {
    private static final Logger logger = new Logger(ResponseUtils.class.getSimpleName());

    /**
     * Missing and failed responses are logged as warnings. A response is printed in full only
     * when it has data, because HeartbeatResponse.toString needs it.
     */
    public static void process(HeartbeatResponse response) {
        if (response == null) {
            logger.warnLog("Heartbeat: no response");
        } else if (response.getCode() != 0) {
            logger.warnLog("Heartbeat failed with code " + response.getCode());
        } else if (response.getData() == null) {
            logger.warnLog("Heartbeat: response without data");
        } else {
            // The %s is filled from the response's toString.
            logger.debugLog("Heartbeat: %s", response);
        }
    }
}
