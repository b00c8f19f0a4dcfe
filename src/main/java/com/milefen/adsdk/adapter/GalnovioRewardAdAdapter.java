/*
 * Holds a context and placement id for a reward ad. Load, show, listener registration and asset
 * release run no code, and both readiness and the permission check always return false.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.milefen.adsdk.GalnovioRewardAdListener;

public class GalnovioRewardAdAdapter {
	private static final String TAG = "GalnovioSDK";
	public String mPlacementId;
	public Context context;

	public GalnovioRewardAdAdapter() {
	}

	/**
	 * Does nothing here; no log setting changes.
	 */
	public void setNetworkLogDebug(boolean debugLog) {
	}

	public GalnovioRewardAdAdapter(Context context, String placementId) {
		this.context = context;
		this.mPlacementId = placementId;
	}

	public void loadRewardAd() {

	}

	/**
	 * Returns false unconditionally, whatever load has been called.
	 */
	public boolean rewardAdIsReady() {

		return false;
	}

	public void showRewardAd(Activity activity) {

	}

	public void setAdListener(GalnovioRewardAdListener rewardAdListener) {

	}

	/**
	 * Constant false; no condition is checked.
	 */
	public boolean mustAllowPermission() {
		return false;
	}

	public void releaseAssets() {

	}
}
