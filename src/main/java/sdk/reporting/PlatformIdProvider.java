/*
 * Supplies the pid of events as a singleton that reads the OAID back from LocalConfigManager on
 * each call, so a later setDeviceOaid shows up at once.
 */
package sdk.reporting;

import android.content.Context;

/**
 * Platform id ("pid") of events: the device OAID stored through
 * LocalConfigManager.setDeviceOaid.
 */
public class PlatformIdProvider {
    private static final PlatformIdProvider instance = new PlatformIdProvider();

    private PlatformIdProvider() {
    }

    public static PlatformIdProvider getInstance() {
        return instance;
    }

    /**
     * Null while no OAID has been stored, so pid is left out of the event.
     */
    public String getPlatformId(Context context) {
        return LocalConfigManager.getInstance().getDeviceOaid();
    }
}
