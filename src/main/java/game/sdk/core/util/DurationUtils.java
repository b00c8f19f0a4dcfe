/*
 * Both public methods pass a stored start time in millis to secondsSince, which turns it into
 * whole seconds.
 */
package game.sdk.core.util;

import sdk.reporting.LocalConfigManager;

/**
 * Durations in seconds, measured from the times LocalConfigManager records.
 */
public class DurationUtils {

    /**
     * Seconds since the app start recorded with LocalConfigManager.setStartTime, 0 before it is
     * recorded.
     */
    public static long getDuration() {
        return secondsSince(LocalConfigManager.getInstance().getStartTime());
    }

    /**
     * Seconds since the session start (LocalConfigManager.recordSessionStart, which falls back to
     * the app start), 0 before either is recorded.
     */
    public static long getSessionDuration() {
        return secondsSince(LocalConfigManager.getInstance().getSessionStartTime());
    }

    private static long secondsSince(long startMillis) {
        // An unrecorded start is 0; without this check the result would be the seconds since the
        // epoch.
        if (startMillis <= 0) {
            return 0;
        }
        // Integer division truncates: a start 90500 ms ago gives 90.
        return (System.currentTimeMillis() - startMillis) / 1000;
    }
}
