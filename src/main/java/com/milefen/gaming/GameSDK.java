/*
 * Holds the SDK's process-wide state in static fields: the Application from the first initialize,
 * the foreground listener, the test-IAP flag and the time of the last interstitial. initialize may
 * be called repeatedly. Only the first call does the setup, yet every call sends a heartbeat and
 * then calls its listener on the main thread. Before initialize runs, getMainContext returns null,
 * isDebugApk returns false, and getAppName and getVersionName pass null to AppInfo.
 */
package com.milefen.gaming;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.galvarel.common.PropertiesUtils;
import com.milefen.gaming.utils.Logger;

import app.event.HeartbeatEvent;
import app.ui.AppFrontBackMonitor;
import app.event.HeartbeatResponse;
import app.stats.RunMode;
import app.stats.util.AppInfo;
import sdk.reporting.JsonEventSender;
import sdk.reporting.LocalConfigManager;
import sdk.reporting.ReportParams;

/**
 * The game SDK's start and its app-wide settings. initialize sets up the local store and the
 * event reporting once per process, follows the app between background and foreground, and sends
 * a heartbeat whose answer (cloud config, version update) is applied before the listener hears
 * that the start is finished.
 */
public class GameSDK {
    private static final Logger logger = new Logger("GameSDK");
    /**
     * Null until the first initialize; getMainContext returns it as is.
     */
    private static Application application;
    private static boolean initialized;
    private static boolean testIap;
    private static GalnovioAppListener appListener;
    /**
     * Zero until the first interstitial, so the first one always passes the interval check.
     */
    private static long lastInterstitialShown;

    public interface InitializeListener {
        void onFinished();
    }

    public interface GalnovioAppListener {
        void inBackground();

        void inForeground();
    }

    public static void initialize(Application app, final InitializeListener listener) {
        // Repeat calls skip the setup below but still send a heartbeat and call listener.
        if (!initialized) {
            application = app;
            // init must come before getInstance, which the lines below rely on.
            LocalConfigManager.init(app);
            LocalConfigManager config = LocalConfigManager.getInstance();
            config.increaseLaunchTimes();
            config.setInstallTime(System.currentTimeMillis());
            config.setStartTime(System.currentTimeMillis());
            config.setInstallChannel(getChannel());
            config.setInstallVersion(getVersionName());
            // isDebugApk reads application, assigned above, so that assignment must come first;
            // otherwise the build would always report as Production.
            GalnovioEvents.init(app, getAppKey(), getChannel(),
                    isDebugApk() ? RunMode.Debug : RunMode.Production, new ReportParams());
            // appListener is read at each event rather than captured, so setAppListener works
            // before or after initialize. Events that arrive with no listener set are dropped.
            new AppFrontBackMonitor().register(new AppFrontBackMonitor.FrontBackListener() {
                @Override
                public void onForeground() {
                    if (appListener != null) {
                        appListener.inForeground();
                    }
                }

                @Override
                public void onBackground() {
                    if (appListener != null) {
                        appListener.inBackground();
                    }
                }
            });
            // Set only after every step has returned; if one throws, the next call runs the whole
            // setup again.
            initialized = true;
        }
        sendHeartbeat(listener);
    }

    /**
     * One heartbeat; its answer goes to LocalConfigManager.updateConfig. The listener is called on
     * the main thread either way, a failed heartbeat leaving the stored config in force.
     */
    private static void sendHeartbeat(final InitializeListener listener) {
        // Posting through this handler puts onFinished on the main thread, whichever thread the
        // heartbeat answers on.
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable finished = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
        // The request runs on its own named thread, so the network wait never blocks the caller.
        new Thread(new JsonEventSender(new HeartbeatEvent(application), new ReportParams.SendCallback() {
            @Override
            public void onResponse(String response) {
                // A bad answer is logged and skipped, so the listener still hears that the start
                // has finished.
                try {
                    LocalConfigManager.getInstance().updateConfig(HeartbeatResponse.parse(response));
                } catch (RuntimeException e) {
                    logger.errorLog("heartbeat answer not applied", e);
                }
                main.post(finished);
            }

            @Override
            public void onFailure(int code, String message) {
                logger.warnLog("heartbeat failed: " + code + " " + message);
                main.post(finished);
            }
        }), "GameSDK-heartbeat").start();
    }

    public static void setAppListener(GalnovioAppListener listener) {
        appListener = listener;
    }

    public static void onRequestPermissions(int requestCode, String[] permissions, int[] grantResults) {
        // The loop is bounded by both array lengths, so mismatched arrays cannot overrun. Results
        // are only logged, and only while logging is on.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            logger.infoLog("permission " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getMainContext() {
        return application;
    }

    /** The user's no-ads switch: no splash ad while it is on. */
    public static boolean isCloseSplashAd() {
        return LocalConfigManager.getInstance().shouldCloseSplash();
    }

    public static void shouldCloseSplashAd(boolean close) {
        LocalConfigManager.getInstance().setShouldCloseSplash(close);
    }

    /**
     * An interstitial may show once the cloud config's interval (yl_inter_interval, seconds,
     * default 0) has passed since the last one shown.
     */
    public static boolean canShowInterstitial(String scene) {
        // The interval is converted from seconds to millis as a long. With an interval of 30 and
        // the last show 20 s ago, 20000 < 30000 gives false; an interval of 0 always allows.
        long interval = GalnovioConfig.getInt("yl_inter_interval", 0) * 1000L;
        return System.currentTimeMillis() - lastInterstitialShown >= interval;
    }

    static void onInterstitialShown() {
        // Package-private, so only code in com.milefen.gaming can restart the interval.
        lastInterstitialShown = System.currentTimeMillis();
    }

    public static String getAppName() {
        return AppInfo.getAppName(application);
    }

    public static String getVersionName() {
        return AppInfo.getVersionName(application);
    }

    public static String getAppKey() {
        // Looked up through PropertiesUtils on every call; nothing is kept here.
        return PropertiesUtils.getBasicConfigValueFromAssets("mGameId_AppKey");
    }

    public static String getChannel() {
        return PropertiesUtils.getBasicConfigValueFromAssets("channel");
    }

    public static void setTestIap(boolean test) {
        testIap = test;
    }

    public static boolean isTestIap() {
        return testIap;
    }

    public static boolean isLoggable() {
        return logger.isLoggable();
    }

    public static boolean isDebugApk() {
        // False before initialize, while application is still null.
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
