/*
 * Wraps an interstitial ad behind GalnovioInterstitialAdAdapter and picks the implementation by
 * reflection at construction: the Topon class first, and the OVH class only if that yields null.
 * load, isAdReady and show go straight to that adapter. setAdListener inserts a forwarding
 * listener that passes each callback on. For clicks and shows, it also reports an event tagged
 * with the scene last given to show(Activity, String). Subclasses supply the event names and
 * impression reporting through overridable hooks, which are empty here.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;

import com.milefen.adsdk.adapter.GalnovioInterstitialAdAdapter;

import java.lang.reflect.Constructor;
import java.util.Map;

public class GalnovioBaseInterstitialAd {
    private GalnovioInterstitialAdAdapter adapter;
    private String placementId;
    private Context context;
    private String scene;

    public GalnovioBaseInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        this.context = context;
        adapter = createAdapter();
    }

    /**
     * If neither class can be loaded and built, adapter stays null, and every later call on this
     * object throws NullPointerException.
     */
    private GalnovioInterstitialAdAdapter createAdapter() {
        GalnovioInterstitialAdAdapter ad = instantiateAdapter("com.galnovio.topono.InterstitialTopAdSDK", context, placementId);
        if (ad == null) {
             ad = instantiateAdapter("com.galnovio.ovhadapter.InterstitialOVHAdSDK", context, placementId);
        }
       return ad;
    }

    /**
     * The class needs a public (Context, String) constructor. Any failure, including a missing
     * class or a failed cast, is printed and yields null.
     */
    private static GalnovioInterstitialAdAdapter instantiateAdapter(String adClassPath, Context context, String placementId) {
        GalnovioInterstitialAdAdapter ad = null;
        try {
            Class<?> adClass = Class.forName(adClassPath);
            Constructor<?> c = adClass.getConstructor(Context.class, String.class);
            ad = (GalnovioInterstitialAdAdapter) c.newInstance(context, placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    public boolean isAdReady() {
        return adapter.interstitialIsReady();
    }

    public void load() {
        adapter.loadInterstitialAd();
    }

    public void setAdListener(GalnovioInterstitialAdListener listener) {
        adapter.setAdListener(new GalnovioInterstitialAdListener() {
            @Override
            public void onInterstitialAdClicked() {
                listener.onInterstitialAdClicked();
                // The event is the GalnovioEvents method whose name getClickEventName returns. The
                // scene is whatever the last show(Activity, String) set, or null if none did.
                GalnovioAdSDK.invokeEvent(getClickEventName(),GalnovioBaseInterstitialAd.getScene(GalnovioBaseInterstitialAd.this));
            }

            @Override
            public void onInterstitialAdClose() {
                listener.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdLoadFail(GalnovioAdError error) {
                listener.onInterstitialAdLoadFail(error);
            }

            @Override
            public void onInterstitialAdLoaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdShow(Map map) {
                listener.onInterstitialAdShow(map);
                // The impression is reported after the caller's listener has run, through the
                // subclass hook, with the same map.
                reportImpression(GalnovioBaseInterstitialAd.getScene(GalnovioBaseInterstitialAd.this),map);
            }

            @Override
            public void onInterstitialAdVideoEnd() {
                listener.onInterstitialAdVideoEnd();
            }

            @Override
            public void onInterstitialAdVideoError(GalnovioAdError error) {
                listener.onInterstitialAdVideoError(error);
            }

            @Override
            public void onInterstitialAdVideoStart() {
                listener.onInterstitialAdVideoStart();
            }
        });
    }

    public void reportImpression(String scene, Map map) {

    }

    public String getClickEventName(){
        return "";
    }

    public String getImpressionEventName(){
        return "";
    }

    /**
     * Showing an Interstitial Ad.
     * @param activity The context of an activity is required.
     */
    public void show(Activity activity) {
        // Leaves scene unchanged, so later events carry the scene from an earlier show(Activity,
        // String) call, or null.
        adapter.showInterstitialAd(activity);
    }

    /**
     * Showing an Interstitial Ad.
     * @param activity The context of an activity is required.
     */
    public void show(Activity activity, String scene) {
        this.scene = scene;
        adapter.showInterstitialAd(activity);
    }

    public static String getScene(GalnovioBaseInterstitialAd ad) {
        return ad.scene;
    }
}
