/*
 * Activity that starts the game: it sets up the SDKs, shows splash ads and drives a shared login.
 * onCreate finishes at once on a brought-to-front relaunch. Otherwise it sets the WebView
 * directory, analytics parameters, GameSDK, an optional login and the bridge, then opens
 * GalnovioSplashActivity with itself as listener. When splash ads are off, it calls
 * onActivityDismiss directly. onActivityDismiss requests permissions, and the result for code
 * 10010 starts the ad SDK. A return from background after the configured interval shows an
 * in-window splash, whose GalnovioSplashAdListener callbacks this class also implements. Login
 * state is static and shared by every caller of loginGalnovioSDK.
 */
package com.galvarel.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.update.UpdateManager;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class GalvarelActivity extends Activity implements GalnovioSplashActivity.SplashActivityListener, GalnovioSplashAdListener {
    /**
     * In-window splash view, set only while a splash started on return from background is running.
     */
    public GalnovioSplashView splashView;
    private GalnovioSplashAd splashAd;
    public ViewGroup decorView;
    private static Logger logger;
    private long backgroundTime;
    /**
     * Splash guard, cleared by onActivityDismiss and onAdDismiss.
     */
    private boolean splashShown;
    /**
     * Activity that loginGalnovioSDK passes to Toolbox; set in onCreate.
     */
    private static GalvarelActivity currentActivity;
    /**
     * A login has been started and has not yet called back.
     */
    private static boolean loginInProgress;
    private static LoginListener loginListener;
    /**
     * Once true, later login requests only notify the listener.
     */
    public static boolean loginSuccess;



    static {
        logger = new Logger("GalnovioSDK");
    }

    public interface LoginListener {
        void loginSuccess();

        void loginFailure();
    }


    public static long getBackgroundTime(GalvarelActivity galvarelActivity) {
        return galvarelActivity.backgroundTime;
    }

    public static long setBackgroundTime(GalvarelActivity galvarelActivity, long time) {
        galvarelActivity.backgroundTime = time;
        return time;
    }

    /**
     * Lets the anonymous foreground listener start an in-window splash.
     */
    public static void startSplashFor(GalvarelActivity galvarelActivity, boolean isSplashActivity) {
        galvarelActivity.startSplash(isSplashActivity);
    }

    public static Logger getLogger() {
        return logger;
    }

    public static boolean setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
        return inProgress;
    }

    public static LoginListener getLoginListener() {
        return loginListener;
    }

    @Override
    public void onActivityShowAd() {

    }

    /**
     * Callback of the listener registered with GalnovioSplashActivity in startSplash, and also
     * called directly from onCreate when splash ads are off. Either way, it releases the splash
     * guard and asks for permissions under code 10010.
     */
    @Override
    public void onActivityDismiss() {
        logger.infoLog("start permission");

        splashShown = false;
        ActivityCompat.requestPermissions(GalvarelActivity.this, new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_PHONE_STATE"},
                10010);
    }

    @Override
    public void onActivityNoAdError(GalnovioAdError error) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity was brought to the front of an already running task
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Finishing leaves the running instance as is, so none of the SDK setup below runs
            // twice.
            this.finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = "";
                try {
                    processName = Application.getProcessName();
                    if (!this.getPackageName().equals(processName)) {
                        WebView.setDataDirectorySuffix(processName);
                    }
                } catch (Exception e) {
                    logger.errorLog("", e);
                }

            }

            // Must be set before loginGalnovioSDK, which passes it to Toolbox.
            currentActivity = this;
            this.getWindow().getDecorView().setBackground(null);
            Map<String, String> paramsMap = new HashMap<>();
            String dmpAppId = PropertiesUtils.getBasicConfigValueFromAssets("mDMP_APPID");
            // The DMP id is used only when it is non-empty and not made of x's alone, so "x" and
            // "xxx" are skipped and adapterParams is left unchanged.
            if (dmpAppId != null && !dmpAppId.isEmpty() && !dmpAppId.matches("[x]{1,}")) {
                paramsMap.put("dmp", dmpAppId);
                GalnovioEvents.adapterParams = paramsMap;
            }
            GameSDK.initialize(this.getApplication(), new GameSDK.InitializeListener() {
                public void onFinished() {
                    UpdateManager.getInstance(GalvarelActivity.this).checkUpdate();
                }
            });

            String wechatAppId = PropertiesUtils.getBasicConfigValueFromAssets("wechat_appid");
            // Login runs only when a WeChat app id other than "xxx" is configured.
            if (wechatAppId != null && wechatAppId.length() > 0 && !wechatAppId.equals("xxx")) {
                loginGalnovioSDK();
            }
            logger.infoLog("wechat id: " + wechatAppId);

            {


                //************************初始化游戏sdk BEGIN ************************//

                String appId = PropertiesUtils.getBasicConfigValueFromAssets("mGameId_AppId");
                String appKey = PropertiesUtils.getBasicConfigValueFromAssets("mGameId_AppKey");

                
                GalnovioGamingSDKBridge.setLogEnabled(true);
                GalnovioGamingSDKBridge.getInstance().initSDK(this, appId, appKey);

                GalnovioGamingSDKBridge.getInstance().configureIapTest();

                //************************初始化游戏sdk END ************************//
            }
            // The foreground listener is registered only when splash ads are on, so with no-ad
            // there are no resume splashes either.
            if (!GameSDK.isCloseSplashAd()) {
                this.startSplash(true);
                GameSDK.setAppListener(new GameSDK.GalnovioAppListener() {
                    @Override
                    public void inBackground() {
                        setBackgroundTime(GalvarelActivity.this, System.currentTimeMillis());
                    }

                    @Override
                    public void inForeground() {
                        long currentTimeMillis = System.currentTimeMillis();
                        int intervalSeconds = GalnovioConfig.getInt("yl_inner_splash_interval", 15);
                        // With the default of 15 seconds, a return after 20 s gives 20000 > 15000
                        // ms. Even then, no splash starts while the bridge reports an ad on screen
                        // or if no-ad was bought in the meantime.
                        if (currentTimeMillis - GalvarelActivity.getBackgroundTime(GalvarelActivity.this) > intervalSeconds * 1000) {
                            boolean isCloseSplash = GameSDK.isCloseSplashAd();
                            if (!GalnovioGamingSDKBridge.adIsShown && !isCloseSplash) {
                                GalvarelActivity.startSplashFor(GalvarelActivity.this, false);
                            }
                        }
                    }
                });
            } else {
                logger.infoLog("user buy no ad");
                // no splash to wait for: the permission request and the ad SDK's start follow at once
                onActivityDismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the game's exit flow instead of the default handling; other keys go on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GalnovioGamingSDKBridge.getInstance().exitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onAdClick() {
        GalnovioEvents.onSplashAdClicked();
    }

    public void onAdDismiss() {
        // Removal uses decorView, since onAdLoaded is where the view was added.
        this.splashAd.destory();
        if (this.splashView != null && this.splashView.getParent() != null) {
            this.decorView.removeView(this.splashView);
        }

        this.splashAd = null;
        this.splashView = null;
        this.splashShown = false;
    }

    public void onAdLoaded() {
        // The ad is shown and its view added only once loading finishes.
        this.splashAd.show();
        logger.infoLog("onsplashLoaded: ");
        if (this.decorView == null) {
            this.decorView = (ViewGroup) this.getWindow().getDecorView();
        }

        this.decorView.addView(this.splashView);
    }

    public void onAdShow() {
        logger.infoLog("onAdShow: ");
        GalnovioEvents.onSplashAdImpression();
    }

    public void onNoAdError(GalnovioAdError error) {
        // A no-ad error is treated as a dismissal, which releases the splash guard.
        this.onAdDismiss();
    }

    public void onAdTick(long millisUntilFinished) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request made in onActivityDismiss goes on to the game SDK and starts the ad
        // SDK.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10010) {
            GameSDK.onRequestPermissions(requestCode, permissions, grantResults);
            GalnovioAdSDK.initAdOvhSDK(this);
        }
    }

    public void onResume() {
        super.onResume();
        GalnovioEvents.onResume();
    }

    /**
     * A first splash runs in its own activity, with no transition animation; the placement extra
     * is added only when configured. A splash on return from background is built in this window,
     * and its callbacks arrive at this activity's listener methods.
     */
    private void startSplash(final boolean isSplashActivity) {
        if (!this.splashShown) {
            this.splashShown = true;
            if (isSplashActivity) {
                Intent intent = new Intent(this, GalnovioSplashActivity.class);
                String placementId = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_splash_all");
                if ((placementId != null) && (placementId.length() > 0) && (!placementId.equals("xxx"))) {
                    intent.putExtra("splash_placement_id", placementId);
                }
                GalnovioSplashActivity.setListener(this);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                String placementId = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_splash_all");
                if ((placementId != null) && (placementId.length() > 0) && (!placementId.equals("xxx"))) {
                    splashView = new GalnovioSplashView(this);
                    splashAd = new GalnovioSplashAd(this, splashView, placementId, this);
                }
            }
        }
    }

    /**
     * There are three cases. When already logged in, the listener hears loginSuccess at once. When
     * a login is running, nothing new starts. Otherwise a Toolbox login begins. Its callbacks
     * clear the progress flag and read the listener only when they run, so a listener set while
     * the login runs is still notified.
     */
    public static void loginGalnovioSDK() {
        if (!loginSuccess) {
            if (!loginInProgress) {
                loginInProgress = true;
                Toolbox.getInstance(currentActivity).login(new Toolbox.LoginListener() {
                    public void onSuccess(boolean isLogin, int accountBalance, RedEnvelopeConfig redEnvelopeConfig) {
                        logger.infoLog("login success");
                        loginSuccess = true;
                        setLoginInProgress(false);
                        if (getLoginListener() != null) {
                            getLoginListener().loginSuccess();
                        }


                    }

                    public void onFailure(GalnovioException galnovioException) {
                        logger.errorLog("login failure ", galnovioException);
                        setLoginInProgress(false);
                        if (getLoginListener() != null) {
                            getLoginListener().loginFailure();
                        }
                    }
                });
            } else {
                // the running login notifies the listener when it finishes
            }
        } else if (loginListener != null) {
            loginListener.loginSuccess();
        }
    }

    /**
     * Setting a listener also triggers a login. If the login has already succeeded, the new
     * listener gets loginSuccess immediately.
     */
    public static void setLoginListener(LoginListener loginListener) {
        GalvarelActivity.loginListener = loginListener;
        loginGalnovioSDK();
    }


}
