/*
 * Callbacks of one interstitial ad: load success or failure, show with an info map, click, video
 * start, end and error, and close.
 */
package com.milefen.adsdk;

import java.util.Map;

public interface GalnovioInterstitialAdListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(GalnovioAdError error);

    void onInterstitialAdShow(Map<String, Object> info);

    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(GalnovioAdError error);
}
