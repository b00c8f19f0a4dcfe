/*
 * Wraps a rewarded video ad behind GalnovioRewardAdAdapter and picks the implementation by
 * reflection at construction: Topon first, and OVH only if that yields null. load, isAdReady and
 * show delegate to that adapter. setAdListener wraps the caller's listener so that each callback
 * is forwarded. The reward, click and play-start callbacks also report an event through
 * GalnovioEvents, tagged with the scene from the latest show call.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;

import com.milefen.adsdk.adapter.GalnovioRewardAdAdapter;
import com.milefen.gaming.GalnovioEvents;

import java.lang.reflect.Constructor;
import java.util.Map;

public class GalnovioRewardAd {

    private Context context;

    private String placementId;

    private GalnovioRewardAdAdapter adapter;

    private String scene;

    public GalnovioRewardAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        // If neither adapter class can be built, adapter is null, and every later call here throws
        // NullPointerException.
        adapter = createAdapter();
    }

    private GalnovioRewardAdAdapter createAdapter() {
        GalnovioRewardAdAdapter ad = instantiateAdapter("com.galnovio.topono.RewardToponAdSDK", context, placementId);
        if (ad == null) {
             ad = instantiateAdapter("com.galnovio.ovhadapter.RewardOVHAdSDK", context, placementId);
        }
        return ad;
    }

    /**
     * Needs a public (Context, String) constructor on the named class; any failure is printed and
     * null is returned.
     */
    private static GalnovioRewardAdAdapter instantiateAdapter(String adClassPath, Context context, String placementId) {
        GalnovioRewardAdAdapter ad = null;
        try {
            Class<?> adClass = Class.forName(adClassPath);
            Constructor<?> c = adClass.getConstructor(Context.class, String.class);
            ad = (GalnovioRewardAdAdapter) c.newInstance(context, placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }
    public boolean isAdReady() {
        return adapter.rewardAdIsReady();
    }
    public void load() {
        adapter.loadRewardAd();
    }
    public void setAdListener(GalnovioRewardAdListener listener) {
        adapter.setAdListener(new GalnovioRewardAdListener() {
            @Override
            public void onReward(Map map) {
                // The caller's listener runs first, then the reward event is reported with the
                // same map.
                listener.onReward(map);
                GalnovioEvents.onRewardedAdReward(GalnovioRewardAd.getScene(GalnovioRewardAd.this), map);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                listener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdFailed(GalnovioAdError error) {
                listener.onRewardedVideoAdFailed(error);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                listener.onRewardedVideoAdPlayClicked();
                // Clicks go through the reflective invokeEvent rather than a direct GalnovioEvents
                // call, so any failure there is printed and ignored.
                GalnovioAdSDK.invokeEvent("onRewardedAdClicked",GalnovioRewardAd.getScene(GalnovioRewardAd.this));
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                listener.onRewardedVideoAdPlayEnd();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(GalnovioAdError error) {
                listener.onRewardedVideoAdPlayFailed(error);
            }

            @Override
            public void onRewardedVideoAdPlayStart(Map map) {
                listener.onRewardedVideoAdPlayStart(map);
                GalnovioEvents.onRewardedAdImpression(GalnovioRewardAd.getScene(GalnovioRewardAd.this), map);
            }

        });
    }
    public void show(Activity activity, String scene) {
        // Stored before showing so that callbacks fired during playback report this scene. It
        // stays set for any later callbacks until the next show.
        this.scene = scene;
        adapter.showRewardAd(activity);
    }

    public static String getScene(GalnovioRewardAd ad) {
        return ad.scene;
    }
}
