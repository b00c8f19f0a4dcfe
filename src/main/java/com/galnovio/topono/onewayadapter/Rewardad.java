/*
 * Adapts a Oneway rewarded video ad to the BaseRewardVideoAdapter contract. loadCustomNetworkAd
 * initialises the SDK, then creates and loads an OWRewardedAd, and the SDK calls back into this
 * object as its listener. The ready callback and non-player errors go to the load listener; show,
 * click, finish and close go to the impression listener. The isShow flag is set by show and
 * cleared on close or on a player error, and it decides whether a player error counts as a
 * playback failure.
 */
package com.galnovio.topono.onewayadapter;

import android.app.Activity;
import android.content.Context;

import ads.network.reward.custom.base.BaseRewardVideoAdapter;

import java.util.Map;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class Rewardad extends BaseRewardVideoAdapter implements OWRewardedAdListener {
    private OWRewardedAd rewardedAd;
    private String placementId;

    public boolean isShow;
    public Context mContext;
    public Map<String, Object> mMap;

    /**
     * Needs a prior loadCustomNetworkAd call, because rewardedAd is only created there; isAdReady
     * has the same precondition.
     */
    @Override
    public void destory() {
        rewardedAd.destory();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkName() {
        return "oneway-userdefine";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "2.4.8";
    }

    @Override
    public boolean isAdReady() {
        return rewardedAd.isReady();
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        OnewayInitManager.getInstace().initSDK(context, serverExtra);
        placementId = OnewayInitManager.valueForKey("reward_id", serverExtra);
        // Created only on the first load, so later loads reuse it and do not pick up a changed
        // reward_id or context. The context must be an Activity for this cast to succeed.
        if (rewardedAd == null) {
            rewardedAd = new OWRewardedAd((Activity) context, placementId, this);
        }
        if (OnewayInitManager.sdkIsInited()) {
            mContext = context;
            mMap = serverExtra;
            rewardedAd.loadAd();
        } else {
            // Reports the fixed code "-1" when the SDK has not finished initialising, and no load
            // is attempted.
            mLoadListener.onAdLoadError("-1", "adkit define error: not init");
        }
    }

    @Override
    public void onAdClick(String s) {
        mImpressionListener.onRewardedVideoAdPlayClicked();
    }

    @Override
    public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
        // Only a COMPLETED close grants the reward, and the reward is reported before the close
        // event.
        if (onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
            mImpressionListener.onReward();
        }
        mImpressionListener.onRewardedVideoAdClosed();
        isShow = false;
    }

    @Override
    public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String s1) {
        mImpressionListener.onRewardedVideoAdPlayEnd();
    }

    @Override
    public void onAdReady() {
        mLoadListener.onAdCacheLoaded();
    }

    @Override
    public void onAdShow(String s) {
        mImpressionListener.onRewardedVideoAdPlayStart();
    }

    @Override
    public void onSdkError(OnewaySdkError onewaySdkError, String message) {
        if (onewaySdkError == OnewaySdkError.VIDEO_PLAYER_ERROR) {
            // player errors only matter while an ad is being shown
            if (isShow) {
                mImpressionListener.onRewardedVideoAdPlayFailed("" + onewaySdkError.ordinal(), message);
                isShow = false;
            }
        } else {
            // Every other SDK error is reported as a load failure, using the enum ordinal as its
            // code; for example, ordinal 2 becomes "2".
            mLoadListener.onAdLoadError("" + onewaySdkError.ordinal(), message);
        }
    }

    @Override
    public void show(Activity activity) {
        isShow = true;
        rewardedAd.show(activity);
    }
}
