// Stand-in for the ad-mediation network's adapter set (an outside ad service, not available here).
// This class holds the network log switch and what the stand-in ad adapters share; the adapters
// show the plain placeholder ads of adsdk.StandInAds instead of real ads.
package com.galnovio.topono;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AdapterTopon {
    /** GalnovioAdError code: the placement id is null or empty (or there is nowhere to show). */
    public static final String ERROR_NO_PLACEMENT = "1001";
    /** GalnovioAdError code: show was called while no loaded ad was waiting. */
    public static final String ERROR_NOT_READY = "1002";
    /** The network name in the info maps the listeners get. */
    public static final String NETWORK = "standin";

    private static volatile boolean networkLogDebug;

    private AdapterTopon() {
    }

    /** Turns the adapters' logcat output on or off. */
    public static void setNetworkLogDebug(boolean enabled) {
        networkLogDebug = enabled;
    }

    public static boolean isNetworkLogDebug() {
        return networkLogDebug;
    }

    static void log(String msg) {
        if (networkLogDebug) {
            Log.d("AdapterTopon", msg);
        }
    }

    static boolean isEmpty(String placementId) {
        return placementId == null || placementId.isEmpty();
    }

    /** The info map of a shown ad: placementId, network and adFormat. */
    static Map<String, Object> adInfo(String placementId, String format) {
        Map<String, Object> info = new HashMap<>();
        info.put("placementId", placementId);
        info.put("network", NETWORK);
        info.put("adFormat", format);
        return info;
    }
}
