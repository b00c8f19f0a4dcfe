// Stand-in for the ad network's rewarded-video adapter (an outside ad service, not available here).
// A load succeeds at once for any non-empty placement id; show opens the plain placeholder ad page
// of adsdk.StandInAds and reports play start; closing the page ends the play, grants the reward and
// closes the ad. One load, one show.
package com.galnovio.topono;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioRewardAdListener;
import com.milefen.adsdk.adapter.GalnovioRewardAdAdapter;

import java.util.Map;

import adsdk.StandInAds;
import kotlin.Unit;

public class RewardToponAdSDK extends GalnovioRewardAdAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile GalnovioRewardAdListener listener;
    private volatile boolean ready;

    public RewardToponAdSDK(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void setAdListener(GalnovioRewardAdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: loaded (and ready), or failed for an empty placement id. */
    @Override
    public void loadRewardAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GalnovioRewardAdListener l = listener;
                if (AdapterTopon.isEmpty(mPlacementId)) {
                    AdapterTopon.log("reward load failed: " + mPlacementId);
                    if (l != null) {
                        l.onRewardedVideoAdFailed(new GalnovioAdError(AdapterTopon.ERROR_NO_PLACEMENT, "placement id is empty"));
                    }
                    return;
                }
                ready = true;
                AdapterTopon.log("reward loaded: " + mPlacementId);
                if (l != null) {
                    l.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    /** True after a load and until the ad is shown. */
    @Override
    public boolean rewardAdIsReady() {
        return ready;
    }

    @Override
    public void showRewardAd(Activity activity) {
        Context ctx = activity != null ? activity : context;
        if (!ready || ctx == null) {
            GalnovioRewardAdListener l = listener;
            if (l != null) {
                l.onRewardedVideoAdPlayFailed(new GalnovioAdError(AdapterTopon.ERROR_NOT_READY, "no loaded ad to show"));
            }
            return;
        }
        ready = false;
        final Map<String, Object> info = AdapterTopon.adInfo(mPlacementId, "rewarded_video");
        StandInAds.INSTANCE.show(ctx, mPlacementId, () -> {
            AdapterTopon.log("reward closed: " + mPlacementId);
            GalnovioRewardAdListener l = listener;
            if (l != null) {
                l.onRewardedVideoAdPlayEnd();
                l.onReward(info);
                l.onRewardedVideoAdClosed();
            }
            return Unit.INSTANCE;
        });
        AdapterTopon.log("reward play start: " + mPlacementId);
        GalnovioRewardAdListener l = listener;
        if (l != null) {
            l.onRewardedVideoAdPlayStart(info);
        }
    }
}
