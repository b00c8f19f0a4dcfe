// Stand-in for the ShareTrace SDK (an outside install-attribution service, not reachable here). It
// answers from the system property sharetrace.params (the install's parameter string, such as
// "userId=5"): set, the listener gets onInstall with it; unset or empty, onError. The answer is
// posted to the main thread, as the service answers later.
package cn.net.shoot.sharetracesdk;

import android.os.Handler;
import android.os.Looper;

public final class ShareTrace {
    public static final String PARAMS_PROPERTY = "sharetrace.params";
    /** onError code when the install carries no parameters. */
    public static final int ERROR_NO_INSTALL_DATA = -1;

    private ShareTrace() {
    }

    public static void getInstallTrace(final ShareTraceInstallListener listener) {
        if (listener == null) {
            return;
        }
        final String params = System.getProperty(PARAMS_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (params == null || params.isEmpty()) {
                    listener.onError(ERROR_NO_INSTALL_DATA, "no install parameters for this install");
                } else {
                    listener.onInstall(new AppData(params));
                }
            }
        });
    }
}
