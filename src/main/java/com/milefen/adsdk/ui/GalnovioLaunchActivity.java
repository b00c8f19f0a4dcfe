/*
 * Splash screen that hosts a splash ad in a frame container and closes itself once the ad is done.
 * onCreate reads the placement id from the intent's "splash_placement_id" extra. A missing or
 * empty id dismisses at once; otherwise the ad object is built with this activity as its listener.
 * Loaded triggers show, show and click record events, and both a dismiss and a load error funnel
 * into one guarded finish. The ad object is released in onDestroy.
 */
package com.milefen.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.milefen.adsdk.R;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

public class GalnovioLaunchActivity extends Activity implements GalnovioSplashAdListener {
    private static final String TAG = "GalnovioSDK";

    private static GalnovioLaunchActivity instance;
    private GalnovioSplashAd splashAd;
    public static Logger logger = new Logger(TAG);
    private boolean adDismissed;
    private boolean adShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnovio_launch);
        // Static, so a newer launch overwrites it; the ad is built with this reference. Cleared at
        // destroy.
        instance = this;

        FrameLayout vContainer = findViewById(R.id.splash_ad_contain);
        String placementId = getIntent().getStringExtra("splash_placement_id");
        logger.infoLog("splash placementid: " + placementId);
        // A null or empty id creates no ad object, so splashAd stays null, which onDestroy checks
        // before releasing it.
        if (placementId != null && placementId.length() > 0) {
            splashAd = new GalnovioSplashAd(instance, vContainer, placementId, this);
        } else {
            logger.infoLog("dismiss splashAd");
            onAdDismiss();
        }
    }

    @Override
    public void onAdShow() {
        logger.infoLog("onAdShow: ");
        adShown = true;
        GalnovioEvents.onSplashAdImpression();
    }

    @Override
    public void onAdLoaded() {
        // Show is requested as soon as the ad reports loaded, with no separate readiness check.
        splashAd.show();
        logger.infoLog("onsplashLoaded: ");
    }

    @Override
    public void onAdClick() {
        //合作平台统计
        GalnovioEvents.onSplashAdClicked();
    }

    @Override
    public void onAdDismiss() {
        // The flag keeps finish to a single call when more than one path dismisses, for example an
        // error followed by a dismiss from the ad.
        if (!adDismissed) {
            finish();
            adDismissed = true;
            adShown = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the placement id was missing and no ad was built.
        if (splashAd != null) {
            splashAd.destory();
        }
        instance = null;
    }

    @Override
    public void onAdTick(long millisUntilFinished) {

    }

    @Override
    public void onNoAdError(GalnovioAdError error) {
        logger.infoLog("onsplasherror: " + error);
        onAdDismiss();
    }
}
