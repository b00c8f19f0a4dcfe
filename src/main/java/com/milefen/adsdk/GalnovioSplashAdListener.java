/*
 * Splash ad callbacks; onAdTick passes the remaining countdown in milliseconds.
 */
package com.milefen.adsdk;

public interface GalnovioSplashAdListener {
    void onAdShow();

    void onAdLoaded();

    void onAdClick();

    void onAdDismiss();

    void onAdTick(long millisUntilFinished);

    void onNoAdError(GalnovioAdError error);
}
