// Stand-in for the ad network's splash-ad adapter (an outside ad service, not available here). The
// "ad" loads at once; show() puts a plain placeholder into the container (dark, "广告 <placement>",
// a "跳过" skip button), ticks onAdTick each second for 5 s and then dismisses. A tap on the ad is
// onAdClick; skip dismisses at once. Must be used on the main thread, like a real splash ad.
package com.galnovio.topono;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.adsdk.adapter.GalnovioSplashAdapter;

public class SplashToponAdSDK extends GalnovioSplashAdapter {
    private static final int SECONDS = 5;

    private final Activity activity;
    private final ViewGroup container;
    private final String placementId;
    private final GalnovioSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View adView;
    private boolean loaded;
    private boolean shown;
    private boolean finished;
    private boolean destroyed;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                dismiss();
                return;
            }
            listener.onAdTick(secondsLeft * 1000L);
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public SplashToponAdSDK(Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener listener) {
        super(activity, container, placementId, listener);
        this.activity = activity;
        this.container = container;
        this.placementId = placementId;
        this.listener = listener;
        // Answered on the next main-loop turn, after the caller has stored this adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdapterTopon.isEmpty(placementId) || container == null) {
                    AdapterTopon.log("splash load failed: " + placementId);
                    listener.onNoAdError(new GalnovioAdError(AdapterTopon.ERROR_NO_PLACEMENT,
                            container == null ? "no container for the splash ad" : "placement id is empty"));
                } else {
                    AdapterTopon.log("splash loaded: " + placementId);
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void show() {
        if (!loaded || shown || destroyed) {
            return;
        }
        shown = true;
        FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    listener.onAdClick();
                }
            }
        });
        TextView text = new TextView(activity);
        text.setText("广告 " + placementId);
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button skip = new Button(activity);
        skip.setText("跳过");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adView = view;
        AdapterTopon.log("splash shown: " + placementId);
        listener.onAdShow();
        secondsLeft = SECONDS;
        tick.run();
    }

    /** Removes the placeholder and stops the timer; no callback follows. */
    @Override
    public void destory() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeView();
    }

    private void dismiss() {
        if (finished || destroyed) {
            return;
        }
        finished = true;
        handler.removeCallbacks(tick);
        removeView();
        listener.onAdDismiss();
    }

    private void removeView() {
        if (adView != null) {
            container.removeView(adView);
            adView = null;
        }
    }
}
