/*
 * Callbacks of one rewarded video. The reward comes through its own onReward with an info map,
 * separately from the close, play and failure events.
 */
package com.milefen.adsdk;

import java.util.Map;

public interface GalnovioRewardAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(GalnovioAdError error);

    void onRewardedVideoAdPlayStart(Map<String, Object> info);

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(GalnovioAdError error);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayClicked();

    void onReward(Map<String, Object> info);
}
