/*
 * Connects a game's script layer to an ad SDK, an analytics SDK, a game-center service and a
 * payment helper through one lazily created shared bridge. Each of the three ad kinds (rewarded
 * video, video interstitial, image interstitial) is built on its first load or show. Its listener
 * turns SDK events into onCallbackAdToUnity calls, tagged 1003, 1002 or 1004, and into matching
 * calls on an optional GalnovioAdListener. Per-kind ready, loading and requested flags decide
 * whether a public load reports at once, is refused, or starts an SDK load, and closes and play
 * errors start a reload. Most results to the game are posted to a looper captured from the caller
 * of a show, reward load, pay or order check, or to the main looper when none was captured. The
 * ctx set by initSDK is the context passed to every ad constructor and PayTools call here.
 */
package com.galvarel.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioAdSDK;
import com.milefen.adsdk.GalnovioInterstitialAd;
import com.milefen.adsdk.GalnovioInterstitialAdListener;
import com.milefen.adsdk.GalnovioInterstitialImageAd;
import com.milefen.adsdk.GalnovioRewardAd;
import com.milefen.adsdk.GalnovioRewardAdListener;
import com.milefen.adsdk.activity.GalnovioPolicyActivity;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.payment.PayTools;
import com.milefen.gaming.utils.Logger;

import platform.gamecenter.service.core.GameCenterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalnovioGamingSDKBridge {
    private static final String TAG = "GalnovioSDK";
    private static Logger logger = new Logger(TAG);
    /**
     * The ad objects are static while their listeners and flags live on the instance; innerLoad
     * creates each only while it is null, so later loads and shows reuse the same object.
     */
    public static GalnovioRewardAd rewardAd;
    public static GalnovioInterstitialAd interstitialAd;
    public static GalnovioInterstitialImageAd interstitialImageAd;
    /**
     * Set true when an interstitial show or a reward play start is reported and false on the
     * matching close; nothing in this class reads it.
     */
    public static boolean adIsShown = false;

    /**
     * Shared by every ad and payment callback, and the latest capture wins, so one thread's show
     * followed by another thread's pay sends later ad events to the second thread.
     * Looper.myLooper() is null on a thread without a looper, and the posters then store and use
     * the main looper.
     */
    private static Looper callbackLooper;

    /**
     * Receives results as onCallbackAdToUnity(type, code, message); when it is null the game-side
     * reports and the reloads tied to them are skipped, but adListener calls still happen.
     */
    private AndroidListener androidListener;

    private GalnovioRewardAdListener rewardAdListener;
    private GalnovioInterstitialAdListener interstitialAdListener;
    private GalnovioInterstitialAdListener interstitialImageAdListener;
    /**
     * Set by the loaded callbacks and cleared on close or play failure; the IsReady methods return
     * these flags, while the show methods ask the SDK object's isAdReady instead.
     */
    private boolean rewardAdReady;
    private boolean interstitialReady;
    private boolean interstitialImageReady;
    /**
     * True while an SDK load() is in flight; innerLoad skips load() while it is set, and only the
     * loaded and load-failed callbacks clear it.
     */
    private boolean rewardAdLoading;
    private boolean interstitialAdLoading;
    private boolean interstitialImageAdLoading;
    /**
     * Set only by the public load methods; a loaded or failed callback reports to the listeners
     * only while its flag is set, so loads started by show, ready checks or reloads finish
     * silently.
     */
    private boolean rewardLoadRequested;
    private boolean interstitialLoadRequested;
    private boolean imageLoadRequested;
    /**
     * Set by onReward during a play, then read and reset by onRewardedVideoAdClosed, which turns
     * it into the close result 1 or 0.
     */
    private boolean rewardGiven;
    /**
     * Recorded only when the matching ad is first created and reused for every reload, so a
     * different id passed later has no effect.
     */
    private String rewardPlacementId;
    private String interstitialPlacementId;
    private String interstitialImagePlacementId;
    private String splashPlacementId;
    /**
     * Second receiver, called directly on the SDK callback thread next to the posted
     * AndroidListener reports.
     */
    private GalnovioAdListener adListener;
    public Context ctx;
    /**
     * When set, findActivity returns it before looking at any context, so the shows and the policy
     * page use it.
     */
    public Activity currentActivity;
    /**
     * Stops repeat initSDK calls; it stays false after a null context so a later call can retry.
     */
    private boolean sdkInitialized;

    private static GalnovioGamingSDKBridge instance;

    /**
     * Creates the bridge on the first call and returns the same one afterwards; the private
     * constructor leaves all flags false and references null until initSDK and the load methods
     * fill them.
     */
    public static GalnovioGamingSDKBridge getInstance() {
        if (instance == null) {
            instance = new GalnovioGamingSDKBridge();
        }
        return instance;
    }

    private GalnovioGamingSDKBridge() {}

    /**
     * Switches logging on or off together in the analytics events, the Logger used here and the ad
     * SDK network layer.
     */
    public static void setLogEnabled(boolean enabled) {
        GalnovioEvents.setLoggable(enabled);
        Logger.setLoggable(enabled);
        GalnovioAdSDK.setNetworkLogDebug(enabled);
    }

    /** 初始化游戏SDK**/
    public void initSDK(Context context, String appId, String appKey) {
        if (sdkInitialized) {
            return;
        }
        logger.infoLog("initSDK: adsdk");
        // A null context returns before ctx or the flag is set, so nothing is initialized and the
        // next call tries again.
        if (context == null) {
            logger.errorLog("initSDK: context is null");
            return;
        }
        this.ctx = context;
        // The ad SDK is initialized before the flag is set, so a throw from init leaves the bridge
        // uninitialized.
        GalnovioAdSDK.init(context, appId, appKey);
        sdkInitialized = true;
    }

    /** 展示插屏广告**/
    public void showInterstitialAd() {
        // Shows with a null scene.
        showInterstitialAd(null);
    }

    public void showInterstitialImageAd() {
        showInterstitialImageAd(null);
    }

    /**
     * A show before any load first builds the ad and its listener (as loadInterstitialAd does).
     * Every failure is sent through the listener's video-error path, which reports 1002/5 and
     * starts a reload.
     */
    public void showInterstitialAd(String scene) {
        if (interstitialAd == null) {
            innerLoadInterstitialAd(PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_all"));
        }
        Activity activity = findActivity(ctx);
        // Captured before any outcome so the show, close and error callbacks post back to this
        // caller's thread.
        callbackLooper = Looper.myLooper();
        if (activity != null) {
            logger.infoLog("showInterstitialAd");
            if (canShowInterstitial()) {
                // Readiness comes from the SDK object, not from the interstitialReady flag that
                // interstitialIsReady returns.
                if (interstitialAd.isAdReady()) {
                    interstitialAd.show(activity, scene);
                } else {
                    interstitialAdListener.onInterstitialAdVideoError(null);
                    logger.infoLog("showInterstitialAd: ad is not ready");
                }
            } else{
                logger.infoLog("now can not show inter ad");
                interstitialAdListener.onInterstitialAdVideoError(null);
            }
        } else {
            interstitialAdListener.onInterstitialAdVideoError(null);
            logger.infoLog("showInterstitialAd: activity is null");
        }
    }

    public void showInterstitialImageAd(String scene) {
        // Same lazy build and null-error fallback as the video interstitial, but no GameSDK gate
        // is checked before showing.
        if (interstitialImageAd == null) {
            innerLoadInterstitialImageAd(PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_image_all"));
        }
        Activity activity = findActivity(ctx);
        callbackLooper = Looper.myLooper();
        if (activity != null) {
            logger.infoLog("showInterstitialImageAd");
            if (interstitialImageAd.isAdReady()) {
                interstitialImageAd.show(activity, scene);
            } else {
                // The null error makes the image listener clear interstitialImageReady, report
                // 1004/5 and start a reload.
                interstitialImageAdListener.onInterstitialAdVideoError(null);
                logger.infoLog("showInterstitialImageAd: ad is not ready");
            }
        } else {
            interstitialImageAdListener.onInterstitialAdVideoError(null);
            logger.infoLog("showInterstitialImageAd: activity is null");
        }
    }

    /** 插屏广告是否加载好**/
    public boolean interstitialIsReady() {
        // Returns the cached flag without asking the SDK; when false and the ad already exists
        // with a non-null id, a load starts whose result reaches no listener, since
        // interstitialLoadRequested is not set.
        boolean ready = interstitialReady;
        logger.infoLog("interstitialAdIsReady: " + ready);
        if (!ready && interstitialPlacementId != null){
            innerLoadInterstitialAd(interstitialPlacementId);
        }
        return ready;
    }

    public boolean interstitialImageIsReady() {
        // Image counterpart of interstitialIsReady with the same silent-load rule.
        boolean ready = interstitialImageReady;
        logger.infoLog("interstitialImageAdIsReady: " + ready);
        if (!ready && interstitialImagePlacementId != null){
            innerLoadInterstitialImageAd(interstitialImagePlacementId);
        }
        return ready;
    }

    /** 展示激励视频广告**/
    public void showVideo(String scene) {
        // A show before any load first builds rewardAd and its listener, so it fails with 1003/5.
        // The callback looper is captured only when an activity is found.
        if (rewardAd == null) {
            innerLoadVideoAd(PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_rewardvideo_all"));
        }
        Activity activity = findActivity(ctx);
        if (activity != null) {
            callbackLooper = Looper.myLooper();
            // Readiness is asked of the SDK object; rewardAdReady is not checked on this path.
            if (rewardAd.isAdReady()) {
                logger.infoLog("showRewardVideo: " + scene);
                rewardAd.show(activity, scene);
            } else {
                rewardAdListener.onRewardedVideoAdPlayFailed(null);
            }
        } else {
            rewardAdListener.onRewardedVideoAdPlayFailed(null);
        }
    }

    /** 激励视频广告是否加载好**/
    public boolean videoIsReady() {
        // Same cached-flag and silent-load rule as interstitialIsReady, keyed on
        // rewardPlacementId.
        boolean ready = rewardAdReady;
        logger.infoLog("rewardVideoIsAdReady: " + ready);
        if (!ready && rewardPlacementId != null){ // 广告没有准备好
            innerLoadVideoAd(rewardPlacementId); // 主动调用加载广告接口
        }
        return ready;
    }

    /** 能否展示插屏**/
    public boolean canShowInterstitial() {
        return canShowInterstitial(null);
    }

    public boolean canShowInterstitial(String scene) {
        // The decision is made wholly by GameSDK; the no-argument overload, which
        // showInterstitialAd uses, passes a null scene.
        boolean canShowInterstitial = GameSDK.canShowInterstitial(scene);
        logger.infoLog("canShowInterstitial: " + canShowInterstitial);
        return canShowInterstitial;
    }

    /** 是否关闭开屏广告**/
    public void closeSplashAd(boolean should) {
        logger.infoLog("closeSplashAd: " + should);
        // Only forwards the flag to GameSDK; nothing here reads it back.
        GameSDK.shouldCloseSplashAd(should);
    }

    public void requstAuth(){
        // Forwards to the game-center manager; no result comes back through this bridge.
        GameCenterManager.getInstance().requestAuth();
    }

    public void sendIapReward(String jsonStr){
        logger.infoLog("sendIapReward: " + jsonStr);
        // The JSON text goes to PayTools unparsed, with the context stored by initSDK.
        PayTools.getInstance(ctx).sendIapRewardEvent(jsonStr);
    }

    public void showIapProduct(String productId){
        logger.infoLog("showIapProduct: " + productId);
        // productId must be a decimal integer string; anything else makes Integer.parseInt throw
        // NumberFormatException before PayTools is reached.
        PayTools.getInstance(ctx).showIapProductEvent(Integer.parseInt(productId));
    }

    /** 返回一个在线配置信息**/
    public String getCloudConfig(String key, String defaultVal) {
        // Also used by configureIapTest to read iap_debug_version.
        return GalnovioConfig.getString(key, defaultVal);
    }

    public void payNow(final int productId, final String properties) {
        // Captured so both pay results post back to this thread with type 2001.
        callbackLooper = Looper.myLooper();
        logger.infoLog("productid: " + productId);
        PayTools.getInstance(ctx).nativePay(productId, properties, new PayTools.NativePayListener() {
            @Override
            public void onPaySuccess(final int code, final String extra) {
                if (getAndroidListener() != null) {
                    // The message sent is PayTools' current pay message, and the code is passed
                    // through as the SDK gave it.
                    final String message = PayTools.getInstance(ctx).getPayMessage();
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            getAndroidListener().onCallbackAdToUnity(2001, code, message);
                        }
                    });
                }
            }

            @Override
            public void onPayFailure(GalnovioException e) {
                logger.infoLog("onPayFailure" + e);
                if (getAndroidListener() != null) {
                    // Only an exception message equal to the fixed text here yields -2; any other
                    // message, such as a network error, yields -1.
                    final int code = e.getMessage().equals("已取消支付") ? -2 : -1;
                    String payMessage = PayTools.getInstance(ctx).getPayMessage();
                    // A null pay message is sent as an empty string.
                    final String extra = payMessage == null ? "" : payMessage;
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            getAndroidListener().onCallbackAdToUnity(2001, code, extra);
                        }
                    });
                }
            }
        });
    }

    public void checkOrder() {
        // Captured so both order-check results post back to this thread with type 2002.
        callbackLooper = Looper.myLooper();
        PayTools.getInstance(ctx).checkMissOrder(new PayTools.CheckNativeOrderListener() {
            @Override
            public void onSuccess(final int status) {
                if (getAndroidListener() != null) {
                    // The pay message is sent only with status 1; any other status sends an empty
                    // string, e.g. status 0 gives (2002, 0, "").
                    final String message = status == 1 ? PayTools.getInstance(ctx).getPayMessage() : "";
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            getAndroidListener().onCallbackAdToUnity(2002, status, message);
                        }
                    });
                }
            }

            @Override
            public void onFailure(GalnovioException e) {
                if (getAndroidListener() != null) {
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            // Failures carry no detail: the game gets (2002, -1, "").
                            getAndroidListener().onCallbackAdToUnity(2002, -1, "");
                        }
                    });
                }
            }
        });
    }

    public void getProducts() {
        // Only installs a login listener on GalvarelActivity; the product list is requested from
        // loginSuccess, so nothing is fetched until that callback runs. Results here go straight
        // to the AndroidListener on the callback's thread, not through callbackLooper.
        GalvarelActivity.setLoginListener(new GalvarelActivity.LoginListener() {
            @Override
            public void loginSuccess() {
                logger.infoLog("getProducts");
                PayTools.getInstance(ctx).getProductList(new PayTools.ProductListListener() {
                    @Override
                    public void onFailure(GalnovioException exception) {
                        if (getAndroidListener() != null) {
                            // List failure and login failure both report (2003, 0, "").
                            getAndroidListener().onCallbackAdToUnity(2003, 0, "");
                        }
                    }

                    @Override
                    public void onSuccess(List<CommonResponseDataProduct> list) {
                        if (getAndroidListener() != null) {
                            // Each product is wrapped, the list is serialized to a JSON array
                            // string, that string is stored under "list" and the map is serialized
                            // again, so the game gets the array as an escaped string, e.g. an
                            // empty list gives {"list":"[]"}.
                            List<GalnovioBridgeProductInfo> unityProductList = new ArrayList<>();
                            for (CommonResponseDataProduct data : list) {
                                unityProductList.add(new GalnovioBridgeProductInfo(data));
                            }
                            Gson gson = new Gson();
                            String unityProductListStr = new Gson().toJson(unityProductList, ArrayList.class);
                            Map<String,String> callbackGsonMap = new HashMap<>();
                            callbackGsonMap.put("list", unityProductListStr);
                            String callbackGsonStr = gson.toJson(callbackGsonMap, HashMap.class);
                            getAndroidListener().onCallbackAdToUnity(2003, 1, callbackGsonStr);
                        }
                    }
                });
            }

            @Override
            public void loginFailure() {
                logger.infoLog("login failure");
                if (getAndroidListener() != null) {
                    getAndroidListener().onCallbackAdToUnity(2003, 0, "");
                }
            }
        });
    }

    public void showPolicyPage(){
        logger.infoLog("showPolicyPage");
        // The intent is built on the calling thread and the activity is started on the main
        // thread. A null activity here throws at once, on the calling thread.
        final Activity activity = GalnovioGamingSDKBridge.getInstance().findActivity(GalnovioGamingSDKBridge.getInstance().ctx);
        final Intent intent = new Intent(activity, GalnovioPolicyActivity.class);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    public void event(String eventName) {
        logger.infoLog("event: " + eventName);
        // Sends a named event with no parameters.
        GalnovioEvents.onEvent(eventName);
    }

    public void eventMap(String eventName, String jsonStr) {
        logger.infoLog("eventMap: " + eventName + " jsonStr: " + jsonStr);
        // Gson parses jsonStr into a plain Map, so numeric values arrive as Double, and malformed
        // JSON throws before any event is sent.
        GalnovioEvents.onEvent(eventName, new Gson().fromJson(jsonStr, Map.class));
    }

    public void startGameLevel(String level) {
        logger.infoLog("startLevel: " + level);
        // These three report to the plain level events, while startLevel, finishLevel and
        // failLevel below report to the Ocean variants; both sets log the same text, so logs do
        // not tell them apart.
        GalnovioEvents.onLevelStart(level);
    }

    public void finishGameLevel(String level) {
        logger.infoLog("finishLevel: " + level);
        GalnovioEvents.onLevelPassed(level);
    }

    public void failGameLevel(String level) {
        logger.infoLog("failLevel: " + level);
        GalnovioEvents.onLevelFailed(level);
    }

    public void startLevel(String level) {
        logger.infoLog("startLevel: " + level);
        GalnovioEvents.onLevelStartOcean(level);
    }

    public void finishLevel(String level) {
        logger.infoLog("finishLevel: " + level);
        GalnovioEvents.onLevelPassedOcean(level);
    }

    public void failLevel(String level) {
        logger.infoLog("failLevel: " + level);
        GalnovioEvents.onLevelFailedOcean(level);
    }

    public void enterHomeScene(){
        // These four delegate straight to the game-center manager with no result through this
        // bridge.
        GameCenterManager.getInstance().enterHomeScene();
    }

    public void exitHomeScene(){
        GameCenterManager.getInstance().exitHomeScene();
    }

    public void goGameCenter(){
        GameCenterManager.getInstance().goGameCenter();
    }

    public void exitGame(){
        GameCenterManager.getInstance().exitGame();
    }

    public void setSplashPlacementId(String splashPlacementId){
        // Only stored and returned here; no ad in this class reads it.
        this.splashPlacementId = splashPlacementId;
    }

    public String getSplashPlacementId(){
        return splashPlacementId;
    }

    public void loadInterstitialAd(){
        // The id is read from the bundled config on each call but only matters when innerLoad
        // first creates the ad.
        String placementId = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_all");
        logger.infoLog("loadInterstitialAd " + placementId);
        // A public load is already waiting, so this request is refused at once with -1 and
        // "interAd is loading" rather than queued.
        if (interstitialLoadRequested) {
            logger.infoLog("onInterstitialAdLoadFail: " + "interAd is loading");
            if (getAndroidListener() != null) {
                postAdCallback(1002, -1, "interAd is loading");
            }
            if (adListener != null) {
                adListener.onInterstitialAdLoadFail(new GalnovioAdError("-1", "interAd is loading"));
            }
        } else if (interstitialAd != null && interstitialReady) {
            if (getAndroidListener() != null) {
                logger.infoLog("onInterstitialAdLoaded");
                postAdCallback(1002, 3, "");
            }
            if (adListener != null) {
                adListener.onInterstitialAdLoaded();
            }
        } else {
            // The flag is set before the load so its callback reports; if a silent load is already
            // running, innerLoad starts no second one and that running load's result is reported
            // instead.
            interstitialLoadRequested = true;
            innerLoadInterstitialAd(placementId);
        }
    }

    public void loadInterstitialImageAd(){
        // Same three-way decision as loadInterstitialAd, using type 1004 and the image ad.
        String placementId = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_interstitial_image_all");
        logger.infoLog("loadInterstitialImageAd " + placementId);
        if (imageLoadRequested) {
            logger.infoLog("onInterstitialImageAdLoadFail: " + "interImageAd is loading");
            if (getAndroidListener() != null) {
                postAdCallback(1004, -1, "interImageAd is loading");
            }
            if (adListener != null) {
                adListener.onImageInterstitialAdLoadFail(new GalnovioAdError("-1", "interImageAd is loading"));
            }
        } else if (interstitialImageAd != null && interstitialImageReady) {
            if (getAndroidListener() != null) {
                logger.infoLog("onInterstitialImageAdLoaded");
                postAdCallback(1004, 3, "");
            }
            if (adListener != null) {
                adListener.onImageInterstitialAdLoaded();
            }
        } else {
            imageLoadRequested = true;
            innerLoadInterstitialImageAd(placementId);
        }
    }

    public void loadVideoAd() {
        String placementId = PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_rewardvideo_all");
        logger.infoLog("loadVideoAd " + placementId);
        // Unlike the interstitial load methods, this captures the caller's looper, so reward load
        // results post back to this thread.
        callbackLooper = Looper.myLooper();
        if (rewardLoadRequested) {
            if (getAndroidListener() != null) {
                logger.infoLog("onRewardedVideoAdFailed: " + "rewardAd is loading");
                postAdCallback(1003, -1, "rewardAd is loading");
            }
            if (adListener != null) {
                adListener.onRewardedVideoAdFailed(new GalnovioAdError("-1", "rewardAd is loading"));
            }
            return;
        }
        // Reports loaded at once only when the ad is ready and at least one receiver exists.
        if (rewardAd != null && rewardAdReady && (getAndroidListener() != null || adListener != null)) {
            if (getAndroidListener() != null) {
                logger.infoLog("onRewardedVideoAdLoaded");
                postAdCallback(1003, 3, "");
            }
            if (adListener != null) {
                adListener.onRewardedVideoAdLoaded();
            }
            return;
        }
        // 已就绪但无人接收回调时也会重新加载
        rewardLoadRequested = true;
        innerLoadVideoAd(placementId);
    }

    public void setAdListener(GalnovioAdListener listener) {
        logger.infoLog("setAdListener: " + this);
        adListener = listener; // 这里存了注入的接口，根据特定状态进行回调
    }

    public void setUserLevel(int level){
        logger.infoLog("setUserLevel: " + level);
        GalnovioEvents.onUpdatePlayerLevel(level);
    }

    public void onEnterGame(){
        logger.infoLog("onEnterGame");
        GalnovioEvents.enterGame();
    }

    public void onEnterLaunchLoading(){
        logger.infoLog("onEnterLaunchLoading");
        GalnovioEvents.enterLaunchLoading();
    }

    public void onUserGuideStep(String step){
        logger.infoLog("onUserGuideStep" + step);
        GalnovioEvents.onUserGuideStep(step);
    }

    public void configureIapTest(){
        // Test IAP mode is on when the bundled value is "true"; otherwise only when the cloud
        // value iap_debug_version, with "0.0.0" as fallback, equals the app version name. E.g.
        // bundled "false", cloud "1.4.0", version "1.4.0" gives true.
        String mIap_debugable = PropertiesUtils.getBasicConfigValueFromAssets("mIap_debugable");
        if (mIap_debugable != null){
            if (!mIap_debugable.equals("true")){
                // get the version from the server
                if (getCloudConfig("iap_debug_version","0.0.0").equals(GameSDK.getVersionName())){
                    mIap_debugable = "true";
                } else {
                    mIap_debugable = "false";
                }
            }
        } else {
            if (getCloudConfig("iap_debug_version","0.0.0").equals(GameSDK.getVersionName())){
                mIap_debugable = "true";
            } else {
                mIap_debugable = "false";
            }
        }
        // Every branch above leaves "true" or "false" here, so the comparison never sees null.
        boolean isTest = mIap_debugable.equals("true");
        logger.infoLog("iap test: " + isTest);
        GameSDK.setTestIap(isTest);
        if(isTest){
            // The return value is dropped; the call is made only for its effect once test mode is
            // on.
            PayTools.getInstance(ctx);
        }
    }

    public void setAndroidListener(AndroidListener listener) {
        androidListener = listener;
    }

    public AndroidListener getAndroidListener() {
        if (androidListener != null) {
            return androidListener;
        }
        return null;
    }

    /**
     * Posts one result to callbackLooper, storing the main looper first if none was captured;
     * nothing is posted without an AndroidListener, and the listener is fetched again when the
     * runnable runs.
     */
    private void postAdCallback(final int adType, final int returnCode, final String msg) {
        if (getAndroidListener() != null) {
            if (callbackLooper == null) {
                callbackLooper = Looper.getMainLooper();
            }
            new Handler(callbackLooper).post(new Runnable() {
                @Override
                public void run() {
                    getAndroidListener().onCallbackAdToUnity(adType, returnCode, msg);
                }
            });
        }
    }

    /**
     * Returns currentActivity when set; otherwise unwraps ContextWrapper base contexts recursively
     * until an Activity turns up. A chain that ends in a context of neither kind yields null, and
     * the show paths then report failure.
     */
    public Activity findActivity(Context context) {
        if (currentActivity != null) {
            return currentActivity;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Creates the ad and its listener only on the first call, then starts a load unless one is in
     * flight; shows, ready checks, public loads and reloads all come through here.
     */
    public void innerLoadInterstitialAd(String placementId) {
        logger.infoLog("innerLoadInterstitialAd");
        if (interstitialAd == null) {
            // Remembered so the reloads after close or error reuse the same id.
            interstitialPlacementId = placementId;
            interstitialAd = new GalnovioInterstitialAd(ctx, placementId);
            logger.infoLog("AddInterstitialAdListener");
            interstitialAdListener = new GalnovioInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoadFail(GalnovioAdError galnovioAdError) {
                    logger.infoLog("onInterstitialAdLoadFail: " + galnovioAdError.toString());
                    // Cleared first so the next innerLoad call can start a new load.
                    interstitialAdLoading = false;
                    // A silent load failure is only logged; a requested one clears the request and
                    // reports -1 with an empty message.
                    if (interstitialLoadRequested) {
                        interstitialLoadRequested = false;
                        if (getAndroidListener() != null) {
                            postAdCallback(1002, -1, "");
                        }
                        if (adListener != null) {
                            adListener.onInterstitialAdLoadFail(galnovioAdError);
                        }
                    }
                }

                @Override
                public void onInterstitialAdLoaded() {
                    logger.infoLog("onInterstitialAdLoaded");
                    interstitialAdLoading = false;
                    // Set even for silent loads, so the ready checks and loadInterstitialAd's
                    // second branch see it.
                    interstitialReady = true;
                    if (interstitialLoadRequested) {
                        if (getAndroidListener() != null) { // android listner还是回调给unity的
                            postAdCallback(1002, 3, "");
                        }
                        if (adListener != null) {
                            adListener.onInterstitialAdLoaded();
                        }
                        // Cleared after reporting so the next public load is not refused as
                        // already loading.
                        interstitialLoadRequested = false;
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                    logger.infoLog("onInterstitialAdClicked");
                    if (getAndroidListener() != null) {
                        postAdCallback(1002, 2, "");
                    }
                    if (adListener != null) {
                        adListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdClose() {
                    // Close clears readiness and may reload twice, from the posted runnable and
                    // from the adListener branch; the second finds the loading flag set, unless
                    // the first load already finished, and only logs.
                    adIsShown = false;
                    logger.infoLog("onInterstitialAdClose");
                    interstitialReady = false;
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    // The close report and its reload run only when an AndroidListener exists when
                    // the runnable runs.
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(1002, 1, "");
                                innerLoadInterstitialAd(interstitialPlacementId);
                            }
                        }
                    });
                    if (adListener != null) {
                        adListener.onInterstitialAdClose();
                        innerLoadInterstitialAd(interstitialPlacementId);
                    } else {
                        logger.infoLog("madlistener is null");
                    }
                }

                @Override
                public void onInterstitialAdShow(Map map) {
                    adIsShown = true;
                    logger.infoLog("onInterstitialAdShow");
                    // postAdCallback checks the AndroidListener itself, so no guard is needed
                    // here.
                    postAdCallback(1002, 4, "");
                    if (adListener != null) {
                        adListener.onInterstitialAdShow();
                    }
                }

                @Override
                public void onInterstitialAdVideoStart() {
                    logger.infoLog("onInterstitialAdVideoStart");
                }

                @Override
                public void onInterstitialAdVideoEnd() {
                    logger.infoLog("onInterstitialAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(GalnovioAdError galnovioAdError) {
                    // Cleared before posting so a ready check made right after sees false.
                    interstitialReady = false;
                    String msg = galnovioAdError != null ? galnovioAdError.toString() : null;
                    logger.infoLog("onInterstitialAdVideoError" + msg);
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(1002, 5, "");
                                innerLoadInterstitialAd(interstitialPlacementId);
                            }
                        }
                    });
                    if (adListener != null) {
                        logger.infoLog("adlistener in");
                        // A null error becomes code "-1" with text "inter is not ready" for
                        // adListener, while the game gets an empty message.
                        String code = galnovioAdError == null ? "-1" : galnovioAdError.getCode();
                        String errMsg = galnovioAdError == null ? "inter is not ready" : galnovioAdError.getErrMsg();
                        adListener.onInterstitialAdVideoError(new GalnovioAdError(code, errMsg));
                        innerLoadInterstitialAd(interstitialPlacementId);
                    }
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
        }
        // Prevents a second concurrent SDK load; a call made now only logs, and the running load's
        // callback decides what is reported.
        if (interstitialAdLoading) {
            logger.infoLog("innerLoadInterstitialAd ad is loading");
        } else {
            interstitialAdLoading = true;
            interstitialAd.load();
        }
    }

    public void innerLoadInterstitialImageAd(String placementId) {
        logger.infoLog("innerLoadInterstitialImageAd");
        // Image twin of innerLoadInterstitialAd, reporting with type 1004 and adListener's image
        // methods.
        if (interstitialImageAd == null) {
            interstitialImagePlacementId = placementId;
            interstitialImageAd = new GalnovioInterstitialImageAd(ctx, placementId);
            logger.infoLog("AddInterstitialImageAdListener");
            interstitialImageAdListener = new GalnovioInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoadFail(GalnovioAdError galnovioAdError) {
                    logger.infoLog("onInterstitialImageAdLoadFail: " + galnovioAdError.toString());
                    interstitialImageAdLoading = false;
                    if (imageLoadRequested) {
                        imageLoadRequested = false;
                        if (getAndroidListener() != null) {
                            postAdCallback(1004, -1, "");
                        }
                        if (adListener != null) {
                            adListener.onImageInterstitialAdLoadFail(galnovioAdError);
                        }
                    }
                }

                @Override
                public void onInterstitialAdLoaded() {
                    logger.infoLog("onInterstitialImageAdLoaded");
                    interstitialImageAdLoading = false;
                    interstitialImageReady = true;
                    // Silent image loads set readiness but report nothing.
                    if (imageLoadRequested) {
                        if (getAndroidListener() != null) { // android listner还是回调给unity的
                            postAdCallback(1004, 3, "");
                        }
                        if (adListener != null) {
                            adListener.onImageInterstitialAdLoaded();
                        }
                        imageLoadRequested = false;
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                    logger.infoLog("onInterstitialImageAdClicked");
                    if (getAndroidListener() != null) {
                        postAdCallback(1004, 2, "");
                    }
                    if (adListener != null) {
                        adListener.onImageInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdClose() {
                    adIsShown = false;
                    logger.infoLog("onInterstitialImageAdClose");
                    interstitialImageReady = false;
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    // Same double reload as the video interstitial close, settled by the loading
                    // flag.
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(1004, 1, "");
                                innerLoadInterstitialImageAd(interstitialImagePlacementId);
                            }
                        }
                    });
                    if (adListener != null) {
                        adListener.onImageInterstitialAdClose();
                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                    } else {
                        logger.infoLog("madlistener is null");
                    }
                }

                @Override
                public void onInterstitialAdShow(Map map) {
                    adIsShown = true;
                    logger.infoLog("onInterstitialImageAdShow");
                    postAdCallback(1004, 4, "");
                    if (adListener != null) {
                        adListener.onImageInterstitialAdShow();
                    }
                }

                @Override
                public void onInterstitialAdVideoStart() {
                    logger.infoLog("onInterstitialImageAdVideoStart");
                }

                @Override
                public void onInterstitialAdVideoEnd() {
                    logger.infoLog("onInterstitialImageAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(GalnovioAdError galnovioAdError) {
                    interstitialImageReady = false;
                    String msg = galnovioAdError != null ? galnovioAdError.toString() : null;
                    logger.infoLog("onInterstitialImageAdVideoError" + msg);
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(1004, 5, "");
                                innerLoadInterstitialImageAd(interstitialImagePlacementId);
                            }
                        }
                    });
                    if (adListener != null) {
                        logger.infoLog("Imageadlistener in");
                        // Same null-error mapping as the video interstitial, with the text
                        // "interImage is not ready".
                        String code = galnovioAdError == null ? "-1" : galnovioAdError.getCode();
                        String errMsg = galnovioAdError == null ? "interImage is not ready" : galnovioAdError.getErrMsg();
                        adListener.onImageInterstitialAdVideoError(new GalnovioAdError(code, errMsg));
                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                    }
                }
            };
            interstitialImageAd.setAdListener(interstitialImageAdListener);
        }
        // Same single-load guard as the video interstitial.
        if (interstitialImageAdLoading) {
            logger.infoLog("innerLoadInterstitialImageAd ad is loading");
        } else {
            interstitialImageAdLoading = true;
            interstitialImageAd.load();
        }
    }

    /**
     * Builds the reward ad and its listener on the first call, then starts a load unless one is in
     * flight; the closed callback calls back in here to reload.
     */
    public void innerLoadVideoAd(String placementId) {
        logger.infoLog("innerLoadVideoAd: " + placementId + " ctx: " + ctx);
        if (rewardAd == null) {
            rewardPlacementId = placementId;
            logger.infoLog("addRewardVideoListener");
            rewardAd = new GalnovioRewardAd(ctx, placementId);
            rewardAdListener = new GalnovioRewardAdListener() {
                @Override
                public void onReward(Map map) {
                    logger.infoLog("onReward");
                    // Only records the reward; it is reported when the ad closes.
                    rewardGiven = true;
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    logger.infoLog("onRewardedVideoAdLoaded");
                    // Set even for silent loads, so videoIsReady and loadVideoAd's ready branch
                    // see it.
                    rewardAdReady = true;
                    rewardAdLoading = false;
                    if (rewardLoadRequested) {
                        if (getAndroidListener() != null) {
                            postAdCallback(1003, 3, "");
                        }
                        if (adListener != null) {
                            adListener.onRewardedVideoAdLoaded();
                        }
                        rewardLoadRequested = false;
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(GalnovioAdError galnovioAdError) {
                    String msg = galnovioAdError == null ? "reward ad is loading" : galnovioAdError.toString();
                    logger.infoLog("onRewardedVideoAdFailed" + msg);
                    rewardAdLoading = false;
                    // Only a requested load reports failure; the game gets "reward ad is loading"
                    // for a null error, while adListener receives the error as given, possibly
                    // null.
                    if (rewardLoadRequested) {
                        rewardLoadRequested = false;
                        if (getAndroidListener() != null) {
                            postAdCallback(1003, -1, msg);
                        }
                        if (adListener != null) {
                            adListener.onRewardedVideoAdFailed(galnovioAdError);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(Map map) {
                    // Marks an ad as on screen; play end below only logs.
                    adIsShown = true;
                    logger.infoLog("onRewardedVideoAdPlayStart");
                    if (getAndroidListener() != null) {
                        postAdCallback(1003, 4, "");
                    }
                    if (adListener != null) {
                        adListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked() {
                    logger.infoLog("onRewardedVideoAdPlayClicked");
                    if (getAndroidListener() != null) {
                        postAdCallback(1003, 2, "");
                    }
                    if (adListener != null) {
                        adListener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd() {
                    logger.infoLog("onRewardedVideoAdPlayEnd");
                }

                // A null error means the local show path found no activity or no ready ad: code
                // "-1" and the text "reward ad is not ready" are used, and no close is reported. A
                // real SDK error also goes once through onRewardedVideoAdClosed, so the game gets the
                // close result and a reload starts.
                @Override
                public void onRewardedVideoAdPlayFailed(final GalnovioAdError galnovioAdError) {
                    final String msg = galnovioAdError == null ? "reward ad is not ready" : galnovioAdError.toString();
                    logger.infoLog("onRewardedVideoAdPlayFailed: " + msg);
                    if (getAndroidListener() != null) {
                        if (callbackLooper == null) {
                            callbackLooper = Looper.getMainLooper();
                        }
                        new Handler(callbackLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getAndroidListener() != null) {
                                    rewardAdReady = false;
                                    getAndroidListener().onCallbackAdToUnity(1003, 5, msg);
                                    if (galnovioAdError != null) {
                                        onRewardedVideoAdClosed();
                                    }
                                }
                            }
                        });
                    }
                    if (adListener != null) {
                        rewardAdReady = false;
                        String code = galnovioAdError == null ? "-1" : galnovioAdError.getCode();
                        adListener.onRewardedVideoAdPlayFailed(new GalnovioAdError(code, msg));
                        // With a Unity listener the posted runnable above reports the close.
                        if (galnovioAdError != null && getAndroidListener() == null) {
                            onRewardedVideoAdClosed();
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    adIsShown = false;
                    logger.infoLog("onRewardedVideoAdClosed");
                    // Copied before the post because rewardGiven is reset at the end of this
                    // method, possibly before the runnable runs; e.g. a rewarded play still sends
                    // (1003, 1, "").
                    final int value = rewardGiven ? 1 : 0;
                    if (callbackLooper == null) {
                        callbackLooper = Looper.getMainLooper();
                    }
                    new Handler(callbackLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            // Readiness is cleared in the runnable and again in the adListener
                            // branch, so each receiver sees false.
                            rewardAdReady = false;
                            logger.infoLog("in handler");
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(1003, value, "");
                                innerLoadVideoAd(rewardPlacementId);
                            }
                        }
                    });
                    if (adListener != null) {
                        logger.infoLog("in ad listener");
                        rewardAdReady = false;
                        // adListener gets the live flag directly, before the reset below.
                        adListener.onRewardedVideoAdClosed(rewardGiven);
                        innerLoadVideoAd(rewardPlacementId);
                    }
                    // Reset so the next play starts unrewarded.
                    rewardGiven = false;
                }
            };
            rewardAd.setAdListener(rewardAdListener);
        }
        // Same single-load guard as the interstitial paths.
        if (rewardAdLoading) {
            logger.infoLog("innerLoadVideoAd ad is loading");
        } else {
            rewardAdLoading = true;
            rewardAd.load();
        }
    }

}
