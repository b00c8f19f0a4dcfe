/*
 * Holds a context and placement id for an interstitial ad, but its load, show and listener methods
 * run no code. The readiness check always reports not ready.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.milefen.adsdk.GalnovioInterstitialAdListener;

public class GalnovioInterstitialAdAdapter {
    private static final String TAG = "GalnovioSDK";
    public String mPlacementId;
    public Context mContext;

    public GalnovioInterstitialAdAdapter() {
    }

    public GalnovioInterstitialAdAdapter(Context context, String placementId) {
        this.mContext = context;
        this.mPlacementId = placementId;
    }

    public void loadInterstitialAd() {

    }

    /**
     * Returns false unconditionally, whatever load has been called.
     */
    public boolean interstitialIsReady() {

        return false;
    }

    public void showInterstitialAd(Activity activity) {

    }

    public void setAdListener(GalnovioInterstitialAdListener interstitialAdListener) {

    }

}
