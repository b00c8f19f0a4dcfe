/*
 * Groups callbacks for three ad formats: video interstitial, image interstitial and rewarded
 * video. Each format has load, show, click and close events, and every failure carries a
 * GalnovioAdError. Unlike GalnovioRewardAdListener, the reward arrives here as a flag passed on
 * close.
 */
package com.galvarel.common;

import com.milefen.adsdk.GalnovioAdError;

/**
 * Java-side ad callbacks, set with GalnovioGamingSDKBridge.setAdListener.
 */
public interface GalnovioAdListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(GalnovioAdError error);

    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    void onInterstitialAdVideoError(GalnovioAdError error);

    void onImageInterstitialAdLoaded();

    void onImageInterstitialAdLoadFail(GalnovioAdError error);

    void onImageInterstitialAdShow();

    void onImageInterstitialAdClicked();

    void onImageInterstitialAdClose();

    void onImageInterstitialAdVideoError(GalnovioAdError error);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(GalnovioAdError error);

    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdPlayFailed(GalnovioAdError error);

    void onRewardedVideoAdClosed(boolean rewarded);
}
