/*
 * Exposes a native ad view API whose constructor and methods have empty bodies: nothing is loaded
 * or shown, the fields are never set, and isAdReady returns false.
 */
package com.milefen.adsdk;

import android.content.Context;

public class GalnovioNativeAdView {

    private static final String TAG = "GalnovioNativeAdView";
    private Context context;
    private int adWidth;
    private int adHeight;
    private GalnovioNativeAdViewListener listener;

    public GalnovioNativeAdView(Context context, String placementId, GalnovioNativeAdViewListener listener) {

    }

    public void loadNativeAd(int auto, int auto2) {

    }

    public boolean isAdReady() {

        return false;
    }

    public void showNativeAd() {

    }

    public void destory() {

    }


}
