/*
 * Both getters read the current cloud config map on every call, so a newer heartbeat answer
 * applies at once.
 */
package com.milefen.gaming;

import java.util.Map;

import sdk.reporting.LocalConfigManager;

/**
 * The cloud config that the heartbeat delivers (LocalConfigManager.getCloudConfig), read by key with
 * a default. Gson gives numbers as Double, and a value may also come as text.
 */
public class GalnovioConfig {

    public static int getInt(String key, int defaultValue) {
        Object value = LocalConfigManager.getCloudConfig().get(key);
        if (value instanceof Number) {
            // The value is truncated, so 30.9 gives 30.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text is parsed as a double and truncated: "12.7" gives 12, and "abc" falls back
                // to the default.
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        Map<String, Object> config = LocalConfigManager.getCloudConfig();
        Object value = config.get(key);
        // Only whole Doubles lose the fraction: 2.5 stays "2.5", and a missing key gives
        // defaultValue.
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue()); // the server's 30 is "30", not "30.0"
        }
        return value == null ? defaultValue : String.valueOf(value);
    }
}
