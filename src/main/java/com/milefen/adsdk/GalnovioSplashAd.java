/*
 * Builds a splash ad adapter by reflection when constructed, passing the activity, container,
 * placement id and the caller's listener straight to it, then logs the result. Two class names are
 * tried in turn, and the first that loads and constructs is used. destory and show only delegate,
 * so they need a non-null adapter.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.milefen.adsdk.adapter.GalnovioSplashAdapter;
import com.milefen.gaming.utils.Logger;

import java.lang.reflect.Constructor;

public class GalnovioSplashAd {
    public Context context;

    public GalnovioSplashAdapter adapter;

    public String placementId;

    private static Logger LOG = new Logger("AdKitSDK");


    public GalnovioSplashAd(Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener listener) {
        this.context = activity;
        adapter = createAdapter(activity, container, placementId, listener);

        // Logs "null" when neither class could be built, which is the only sign of that before
        // show or destory throws NullPointerException.
        LOG.infoLog("create splash adapter: " + adapter);
    }

    private GalnovioSplashAdapter createAdapter(final Activity activity, final ViewGroup container, final String placementId,final  GalnovioSplashAdListener listener) {
        // The listener goes to the adapter directly, so no scene or event reporting is added here,
        // unlike the rewarded and interstitial wrappers.
        GalnovioSplashAdapter adapter = instantiateAdapter("com.galnovio.topono.SplashToponAdSDK", activity, container, placementId, listener);
        if (adapter == null) {
             adapter = instantiateAdapter("com.galnovio.ovhadapter.RewardOVHAdSDK", activity, container, placementId, listener);
        }
        return adapter;
    }

    /**
     * Needs a public (Activity, ViewGroup, String, GalnovioSplashAdListener) constructor; any failure
     * is printed and null is returned.
     */
    private static GalnovioSplashAdapter instantiateAdapter(String adClassPath, Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener listener) {
        GalnovioSplashAdapter adapter = null;
        try {
            Class<?> adClass = Class.forName(adClassPath);
            Constructor<?> c = adClass.getConstructor(Activity.class, ViewGroup.class, String.class, GalnovioSplashAdListener.class);
            adapter = (GalnovioSplashAdapter) c.newInstance(activity, container, placementId, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adapter;
    }

    public void destory() {
        adapter.destory();
    }

    public void show(){
        adapter.show();
    }
}
