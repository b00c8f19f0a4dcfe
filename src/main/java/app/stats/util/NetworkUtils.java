/*
 * Labels the active connection: the connectivity service gives the active network, its transport
 * type picks wifi, ethernet or other, and a mobile network is passed on by subtype to a table
 * grouping radio technologies by generation. Nothing is cached, so each call reflects the network
 * at that moment.
 */
package app.stats.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Type of the active network, as sent in the "nt" field of every event.
 */
public class NetworkUtils {

    /**
     * Gives "wifi", "ethernet", "2g", "3g", "4g", "5g" or "mobile" (an unknown cellular kind),
     * "other" for any other connected network, "none" when offline, and "unknown" when the
     * network state may not be read.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            // Needs ACCESS_NETWORK_STATE; without it the call throws SecurityException, which is
            // reported as "unknown" rather than "none".
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return "unknown";
        }
        // A network that exists but is still connecting counts as offline.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                // The subtype only has meaning for mobile networks, so it is read on this branch
                // alone.
                return getMobileGeneration(info.getSubtype());
            default:
                return "other";
        }
    }

    /**
     * Maps a TelephonyManager network type to a generation label; e.g. NETWORK_TYPE_HSPAP gives
     * "3g", while NETWORK_TYPE_UNKNOWN and any type not listed fall to "mobile".
     */
    private static String getMobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, cellular service carried over Wi-Fi, is counted with LTE as "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
