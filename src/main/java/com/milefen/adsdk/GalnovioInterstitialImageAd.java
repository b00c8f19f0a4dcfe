/*
 * Image interstitial variant whose impressions report only the scene to GalnovioEvents, dropping
 * the show map, and whose clicks call GalnovioEvents.onInterstitialImageAdClicked by name.
 */
package com.milefen.adsdk;

import android.content.Context;

import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

public class GalnovioInterstitialImageAd extends GalnovioBaseInterstitialAd {

    public GalnovioInterstitialImageAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void reportImpression(String scene, Map map) {
        GalnovioEvents.onInterstitialImageAdImpression(scene);
    }

    @Override
    public String getClickEventName() {
        return "onInterstitialImageAdClicked";
    }

    @Override
    public String getImpressionEventName() {
        return "onInterstitialImageAdImpression";
    }
}
