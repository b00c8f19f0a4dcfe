/*
 * Splash screen that reports ad progress to a static SplashActivityListener. It reads the
 * placement id from the "splash_placement_id" intent extra and dismisses at once if it is missing
 * or empty. With an id it builds the ad and posts a main-thread timeout that dismisses if no show
 * has been recorded. Loaded, dismiss and error are forwarded to the listener, which is used
 * without a null check, so setListener must be called before this activity is created.
 */
package com.milefen.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.milefen.adsdk.R;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

public class GalnovioSplashActivity extends Activity implements GalnovioSplashAdListener {
	private static final String TAG = "GalnovioSDK";

	/**
	 * Static, so each new instance overwrites it; cleared in onDestroy.
	 */
	private static GalnovioSplashActivity instance;
	private GalnovioSplashAd splashAd;
	public static Logger logger = new Logger(TAG);
	private boolean adDismissed;
	/**
	 * Read by the timeout. Set by a real show or by dismiss, so after either one the timeout does
	 * nothing.
	 */
	private boolean adShown;
	/**
	 * Static and shared by all instances; it stays set after an activity is destroyed.
	 */
	private static SplashActivityListener listener;

	public static boolean isAdShown(GalnovioSplashActivity activity) {
		return activity.adShown;
	}

	public static void setListener(SplashActivityListener listener) {
		GalnovioSplashActivity.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galnovio_splash);
		instance = this;

		FrameLayout vContainer = findViewById(R.id.splash_ad_contain);
		String placementId = getIntent().getStringExtra("splash_placement_id");
		logger.infoLog("splash placementid: " + placementId);
		if (placementId != null && placementId.length() > 0) {
			splashAd = new GalnovioSplashAd(instance, vContainer, placementId, this);
			logger.infoLog("create splashAd: " + splashAd);

			// 开启定时任务， 时间到了仍没有回调就直接关闭
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checks adShown rather than adDismissed; because dismiss also sets adShown, a
					// screen already dismissed is not dismissed again here.
					if (!GalnovioSplashActivity.isAdShown(GalnovioSplashActivity.this)) {
						logger.infoLog("after 15s dismiss splashAd ");
						onAdDismiss();
					}
				}
			}, 1000 * 10);
		} else {
			logger.infoLog("dismiss splashAd");
			onAdDismiss();
		}
	}

	@Override
	public void onAdShow() {
		logger.infoLog("onAdShow: ");
		adShown = true;
		GalnovioEvents.onSplashAdImpression();
	}

	@Override
	public void onAdLoaded() {
		splashAd.show();
		// The listener hears about the load right after show is requested; the impression itself
		// arrives later through onAdShow.
		listener.onActivityShowAd();
		logger.infoLog("onsplashLoaded: ");
	}

	@Override
	public void onAdClick() {
		//合作平台统计
		GalnovioEvents.onSplashAdClicked();
	}

	@Override
	public void onAdDismiss() {
		// The guard keeps the listener's dismiss and finish to one call each, even when an error
		// and a dismiss both arrive.
		if (!adDismissed) {
			listener.onActivityDismiss();
			finish();
			adDismissed = true;
			adShown = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the placement id was missing and no ad was built.
		if (splashAd != null) {
			splashAd.destory();
		}
		instance = null;
	}

	@Override
	public void onAdTick(long millisUntilFinished) {

	}

	@Override
	public void onNoAdError(GalnovioAdError error) {
		// The listener gets the error first, then onAdDismiss sends it onActivityDismiss too, so
		// an error yields both callbacks in that order.
		listener.onActivityNoAdError(error);
		logger.infoLog("onsplasherror: " + error);
		onAdDismiss();
	}
	
	public interface SplashActivityListener {
		void onActivityShowAd();

		void onActivityDismiss();

		void onActivityNoAdError(GalnovioAdError error);
	}
}
