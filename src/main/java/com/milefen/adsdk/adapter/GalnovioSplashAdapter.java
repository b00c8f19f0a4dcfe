/*
 * Accepts an activity, container, placement id and listener at construction but stores none of
 * them; show and destory run no code.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.milefen.adsdk.GalnovioSplashAdListener;

public class GalnovioSplashAdapter {
    private static final String TAG = "GalnovioSDK";

    public GalnovioSplashAdapter(Activity activity, ViewGroup container, String placementId, final GalnovioSplashAdListener listener) {

    }

    public void show() {

    }

    public void destory() {

    }
}
