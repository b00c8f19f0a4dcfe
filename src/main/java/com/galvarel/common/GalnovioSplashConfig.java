/*
 * Shows splash ads in the window of whichever host activity is current, with all state held in
 * static fields. onGalnovioCreate sets up the game SDK and the bridge, starts a first splash, and
 * registers an app listener that starts another splash when the app returns after a configured
 * time away. A splash view is added to decorView once its ad loads and is removed on dismissal or
 * a no-ad error, which also clear the splashInProgress guard. onActivityDismiss requests
 * permissions under code 10010, and onRequestPermissionsResult starts the ad SDK only for that
 * code.
 */
package com.galvarel.common;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioAdSDK;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.adsdk.ui.GalnovioSplashActivity;
import com.milefen.adsdk.ui.GalnovioSplashView;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.update.UpdateManager;
import com.milefen.gaming.utils.Logger;

/**
 * Static counterpart of the splash handling in GalvarelActivity, for a host activity that forwards
 * its callbacks here. State is process-wide. currentActivity must be set before any splash or
 * permission request, since both use it.
 */
public class GalnovioSplashConfig {
    /**
     * Splash view of the ad now running; set to null again after each dismissal.
     */
    public static GalnovioSplashView splashView;
    private static GalnovioSplashAd mSplashAd;
    /**
     * Window root that splash views are added to. updateCurrentActivity resets it, while
     * onAdLoaded fills it only when it is still null.
     */
    public static ViewGroup decorView;
    private static Logger logger = new Logger("GalnovioSDK");
    /**
     * Wall-clock milliseconds of the last move to background; stays 0 until the first one, so any
     * foreground call before then is far past the interval.
     */
    private static long backgroundTime;
    /**
     * Guard that keeps two splashes from running at once.
     */
    private static boolean splashInProgress;
    public static Activity currentActivity; //顶部的Activity

    public static long getBackgroundTime() {
        return backgroundTime;
    }

    public static long setBackgroundTime(long time) {
        backgroundTime = time;
        return time;
    }

    public static void startSplash(boolean isSplashActivity, GalnovioSplashActivity.SplashActivityListener splashActivityListener) {
        showSplash(isSplashActivity, splashActivityListener);
    }

    public static GalnovioSplashAd getSplashAd() {
        return mSplashAd;
    }

    public static GalnovioSplashAd setSplashAd(GalnovioSplashAd galnovioSplashAd) {
        mSplashAd = galnovioSplashAd;
        return galnovioSplashAd;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static boolean setSplashInProgress(boolean inProgress) {
        splashInProgress = inProgress;
        return inProgress;
    }

    public static void onActivityShowAd() {

    }

    //activity的回调
    public static void onActivityDismiss() {
        logger.infoLog("start permission");

        splashInProgress = false;
        // The request code 10010 must match the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(currentActivity, new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"},
                10010);
    }

    //activity的回调
    public static void onActivityNoAdError(GalnovioAdError error) {
        // Runs the dismissal path first, so the permission request still happens when no ad was
        // served.
        onActivityDismiss();
        logger.errorLog(error.toString());
    }

    //activity的回调
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are ignored here.
        if (requestCode == 10010) {
            GameSDK.onRequestPermissions(requestCode, permissions, grantResults);
            GalnovioAdSDK.initAdOvhSDK(GalnovioSplashConfig.currentActivity);
        }
    }

    // 初始化，启动函数
    public static void onGalnovioCreate(final Activity activity, final GalnovioSplashActivity.SplashActivityListener splashActivityListener) {
        GalnovioSplashConfig.currentActivity = activity;

        // From API 28 on, a process whose name differs from the package name gets its own WebView
        // data directory suffix, because WebView there cannot share one data directory across
        // processes. A failure is only logged, and startup goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = "";
            try {
                processName = Application.getProcessName();
                if (!activity.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Exception e) {
                logger.errorLog("", e);
            }
        }

        //初始化


        GameSDK.initialize(activity.getApplication(), new GameSDK.InitializeListener() {
            public void onFinished() {
                // The update check waits until GameSDK reports that initialization has finished.
                UpdateManager.getInstance(activity).checkUpdate();
            }
        });

        //初始化游戏sdk
        String appId = PropertiesUtils.getBasicConfigValueFromAssets("mGameId_AppId");
        // Both ids are read from config.properties; a missing key yields null.
        String appKey = PropertiesUtils.getBasicConfigValueFromAssets("mGameId_AppKey");


        GalnovioGamingSDKBridge.setLogEnabled(true);
        GalnovioGamingSDKBridge.getInstance().initSDK(activity, appId, appKey);
        GalnovioGamingSDKBridge.getInstance().configureIapTest();


        // The first splash is the only kind that reports show and dismissal to
        // splashActivityListener.
        startSplash(true, splashActivityListener);
        GameSDK.setAppListener(new GameSDK.GalnovioAppListener() {
            @Override
            public void inBackground() {
                setBackgroundTime(System.currentTimeMillis());
            }

            @Override
            public void inForeground() {
                long currentTimeMillis = System.currentTimeMillis();
                // Example: with the default of 15 seconds, the limit is 15000 ms. A return 20 s
                // after going to background gives 20000 > 15000 and starts a splash, while a
                // return after exactly 15 s does not.
                int intervalSeconds = GalnovioConfig.getInt("yl_inner_splash_interval", 15);

                if (currentTimeMillis - getBackgroundTime() > intervalSeconds * 1000) {
                    startSplash(false, splashActivityListener);
                }
            }
        });
    }

    /**
     * Call this when the top activity changes, so that splashes, permission requests and the
     * bridge use the new activity and its window.
     */
    public static void updateCurrentActivity(Activity activity){
        GalnovioSplashConfig.currentActivity = activity;
        GalnovioGamingSDKBridge.getInstance().currentActivity = activity;

        decorView = (ViewGroup) GalnovioSplashConfig.currentActivity.getWindow().getDecorView();
        logger.infoLog("updateCurrentActivity: " + activity);
    }


    /**
     * Both branches build the same ad from the placement id. Only the first-splash branch tells
     * the listener about show and dismissal, including an immediate dismissal when no placement is
     * set. An empty, null or "xxx" placement counts as unset.
     */
    private static void showSplash(final boolean isSplashActivity, final GalnovioSplashActivity.SplashActivityListener splashActivityListener) {
        // One splash at a time; the guard is cleared on dismissal, a no-ad error or when no
        // placement is set.
        if (!splashInProgress) {
            splashInProgress = true;
            if (isSplashActivity) {
                String placementId = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_splash_all");
                logger.infoLog("mactivity: " + currentActivity);


                if ((placementId != null) && (placementId.length() > 0) && (!placementId.equals("xxx"))) {
                    GalnovioSplashConfig.splashView = new GalnovioSplashView(currentActivity);
                    GalnovioSplashConfig.mSplashAd = new GalnovioSplashAd(currentActivity, splashView, placementId, new GalnovioSplashAdListener() {
                        @Override
                        public void onAdShow() {
                            logger.infoLog("onAdShow: ");
                            splashActivityListener.onActivityShowAd();
                            GalnovioEvents.onSplashAdImpression();
                        }

                        @Override
                        public void onAdClick() {
                            GalnovioEvents.onSplashAdClicked();
                        }

                        @Override
                        public void onAdDismiss() {
                            // Teardown order: destroy the ad, detach the view from whatever parent
                            // holds it, clear both statics and release the guard, then notify the
                            // listener. Because the guard is already released, a splash started
                            // from the listener is not blocked.
                            getSplashAd().destory();
                            if (splashView != null && splashView.getParent() != null) {
                                ((ViewGroup) splashView.getParent()).removeView(splashView);
                            }

                            setSplashAd(null);
                            splashView = null;
                            setSplashInProgress(false);
                            splashActivityListener.onActivityDismiss();
                        }

                        @Override
                        public void onNoAdError(GalnovioAdError error) {
                            // A no-ad error goes through the dismissal path, so the listener hears
                            // onActivityDismiss rather than onActivityNoAdError.
                            onAdDismiss();
                        }

                        @Override
                        public void onAdTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onAdLoaded() {
                            // The view is attached only after the ad loads; before that, nothing
                            // covers the activity.
                            getSplashAd().show();
                            logger.infoLog("onsplashLoaded: ");
                            if (decorView == null) {
                                decorView = (ViewGroup) currentActivity.getWindow().getDecorView();
                            }

                            decorView.addView(splashView);
                        }
                    });
                } else {
                    // No placement, no splash: the caller hears the dismissal at once.
                    setSplashInProgress(false);
                    splashActivityListener.onActivityDismiss();
                }
            } else {
                String placementId = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_splash_all");
                logger.infoLog("mactivity: " + currentActivity);


                // A splash shown on return from background reports only analytics events and does
                // not notify any listener.
                if ((placementId != null) && (placementId.length() > 0) && (!placementId.equals("xxx"))) {
                    GalnovioSplashConfig.splashView = new GalnovioSplashView(currentActivity);
                    GalnovioSplashConfig.mSplashAd = new GalnovioSplashAd(currentActivity, splashView, placementId, new GalnovioSplashAdListener() {
                        @Override
                        public void onAdShow() {
                            logger.infoLog("onAdShow: ");
                            GalnovioEvents.onSplashAdImpression();
                        }

                        @Override
                        public void onAdClick() {
                            GalnovioEvents.onSplashAdClicked();

                        }

                        @Override
                        public void onAdDismiss() {
                            getSplashAd().destory();
                            if (splashView != null && splashView.getParent() != null) {
                                ((ViewGroup) splashView.getParent()).removeView(splashView);
                            }

                            setSplashAd(null);
                            splashView = null;
                            setSplashInProgress(false);

                        }

                        @Override
                        public void onNoAdError(GalnovioAdError error) {
                            onAdDismiss();
                        }

                        @Override
                        public void onAdTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onAdLoaded() {
                            getSplashAd().show();
                            logger.infoLog("onsplashLoaded: ");
                            if (decorView == null) {
                                decorView = (ViewGroup) currentActivity.getWindow().getDecorView();
                            }

                            decorView.addView(splashView);
                        }
                    });
                } else {
                    // Without a placement, the guard is released quietly and nothing else happens.
                    setSplashInProgress(false);
                }

            }
        }
    }

}
