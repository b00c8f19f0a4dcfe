/*
 * Interstitial variant whose impression hook passes both the scene and the show map to
 * GalnovioEvents.onInterstitialAdImpression, and whose clicks call
 * GalnovioEvents.onInterstitialAdClicked by name.
 */
package com.milefen.adsdk;

import android.content.Context;

import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

public class GalnovioInterstitialAd extends GalnovioBaseInterstitialAd {

    public GalnovioInterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void reportImpression(String scene, Map map) {
        GalnovioEvents.onInterstitialAdImpression(scene,map);
    }

    @Override
    public String getClickEventName() {
        return "onInterstitialAdClicked";
    }

    @Override
    public String getImpressionEventName() {
        return "onInterstitialAdImpression";
    }
}
