// Stand-in for the ad network's interstitial adapter (an outside ad service, not available here).
// A load succeeds at once for any non-empty placement id; show opens the plain placeholder ad page
// of adsdk.StandInAds and reports it shown; closing the page closes the ad. One load, one show.
package com.galnovio.topono;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioInterstitialAdListener;
import com.milefen.adsdk.adapter.GalnovioInterstitialAdAdapter;

import adsdk.StandInAds;
import kotlin.Unit;

public class InterstitialTopAdSDK extends GalnovioInterstitialAdAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile GalnovioInterstitialAdListener listener;
    private volatile boolean ready;

    public InterstitialTopAdSDK(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void setAdListener(GalnovioInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: loaded (and ready), or load failed for an empty placement id. */
    @Override
    public void loadInterstitialAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GalnovioInterstitialAdListener l = listener;
                if (AdapterTopon.isEmpty(mPlacementId)) {
                    AdapterTopon.log("interstitial load failed: " + mPlacementId);
                    if (l != null) {
                        l.onInterstitialAdLoadFail(new GalnovioAdError(AdapterTopon.ERROR_NO_PLACEMENT, "placement id is empty"));
                    }
                    return;
                }
                ready = true;
                AdapterTopon.log("interstitial loaded: " + mPlacementId);
                if (l != null) {
                    l.onInterstitialAdLoaded();
                }
            }
        });
    }

    /** True after a load and until the ad is shown. */
    @Override
    public boolean interstitialIsReady() {
        return ready;
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        Context context = activity != null ? activity : mContext;
        if (!ready || context == null) {
            GalnovioInterstitialAdListener l = listener;
            if (l != null) {
                l.onInterstitialAdVideoError(new GalnovioAdError(AdapterTopon.ERROR_NOT_READY, "no loaded ad to show"));
            }
            return;
        }
        ready = false;
        StandInAds.INSTANCE.show(context, mPlacementId, () -> {
            AdapterTopon.log("interstitial closed: " + mPlacementId);
            GalnovioInterstitialAdListener l = listener;
            if (l != null) {
                l.onInterstitialAdClose();
            }
            return Unit.INSTANCE;
        });
        AdapterTopon.log("interstitial shown: " + mPlacementId);
        GalnovioInterstitialAdListener l = listener;
        if (l != null) {
            l.onInterstitialAdShow(AdapterTopon.adInfo(mPlacementId, "interstitial"));
        }
    }
}
