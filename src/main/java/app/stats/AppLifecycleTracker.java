/*
 * Tells whether this install has been activated, judged from the activation time that
 * LocalConfigManager stores.
 */
package app.stats;

import sdk.reporting.LocalConfigManager;

/**
 * Activation state of this install.
 */
public class AppLifecycleTracker {

    /**
     * The install counts as activated once a heartbeat has brought the server's activation time
     * ("atime"), which LocalConfigManager keeps as act_time. Until then events carry the user
     * agent so the server can match the activation.
     */
    public static boolean isActivated() {
        // A stored time of 0 or less means not yet activated.
        return LocalConfigManager.getInstance().getActTime() > 0L;
    }
}
