// Stand-in for an ad SDK's core manager (an outside ad service, not available here). init only
// records that it ran; isInitialized tells.
package ads.core.sdk.manager;

import android.content.Context;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private volatile boolean initialized;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
