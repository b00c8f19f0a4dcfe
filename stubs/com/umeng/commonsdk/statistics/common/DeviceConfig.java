// Stand-in for the Umeng common SDK's device-info helper (an outside analytics service, not on this
// build's registry). It reads the values from the Android APIs; a value the app may not read
// (no permission, newer Android) comes back as the next best id or "".
package com.umeng.commonsdk.statistics.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

public final class DeviceConfig {
    private DeviceConfig() {
    }

    /** Settings.Secure.ANDROID_ID, or "" if unreadable. */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The phone's IMEI where the app may read it (READ_PHONE_STATE, before Android 10), else the android id. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            if (imei != null && !imei.isEmpty()) {
                return imei;
            }
        } catch (RuntimeException e) {
            // SecurityException without the permission; fall through
        }
        return getAndroidId(context);
    }

    /** The id to count a device by: the android id, or the device id when there is none. */
    public static String getDeviceIdForGeneral(Context context) {
        String id = getAndroidId(context);
        return !id.isEmpty() ? id : getDeviceId(context);
    }

    /** The Wi-Fi interface's hardware address as "aa:bb:...", or "" when the system hides it. */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equals(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no access to the interfaces
        }
        return "";
    }
}
