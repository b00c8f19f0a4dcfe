/*
 * Gives the splash a white, touch-absorbing backdrop that fills its parent.
 */
package com.milefen.adsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The full-window container a splash ad is drawn into when it shows over a running activity.
 */
public class GalnovioSplashView extends FrameLayout {
    public GalnovioSplashView(Activity activity) {
        super(activity);
        // The params are set here so that addView without params still makes the view fill its
        // parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        // takes the touches, so the game below gets none while the splash is up
        setClickable(true);
    }
}
