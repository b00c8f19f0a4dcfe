/*
 * Typed, read-only lookups over a map of red-envelope settings. Each getter returns the stored
 * value only when it has the expected Java type, and otherwise returns the caller's default, so a
 * wrong type never throws. Buff lists come from LocalConfigManager rather than from the map.
 */
package com.milefen.gaming.toolbox;

import sdk.reporting.LocalConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedEnvelopeConfig {

    private final Map<String, Object> values;

    public RedEnvelopeConfig(Map<String, Object> map) {
        // A null map becomes an empty one, so every lookup then returns its default.
        this.values = map == null ? new HashMap<String, Object>() : map;
    }

    public Map<String, Object> getAll() {
        // Shallow copy: callers can change the returned map without touching values, though the
        // stored objects themselves are shared.
        Map<String, Object> clone = new HashMap<>();
        for (Map.Entry<String, Object> kv : values.entrySet()) {
            clone.put(kv.getKey(), kv.getValue());
        }
        return clone;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        Boolean result = defaultValue;
        if (values.containsKey(key)) {
            Object obj = values.get(key);
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
        }
        return result;
    }

    public List<RedEnvelopeBuff> getBuffList() {
        return LocalConfigManager.getInstance().getRedEnvelopeBuffs();
    }

    public double getDouble(String key, double defaultValue) {
        double result = defaultValue;
        if (values.containsKey(key)) {
            Object obj = values.get(key);
            if (obj instanceof Double) {
                return (Double) obj;
            }
        }
        return result;
    }

    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        if (values.containsKey(key)) {
            Object obj = values.get(key);
            // Only a Double counts: 2.9 gives 2 through intValue truncation, while an Integer 2
            // falls back to the default.
            if (obj instanceof Double) {
                return ((Double) obj).intValue();
            }
        }
        return result;
    }

    @Deprecated
    public int getP1() {
        return getInt("P1", 85);
    }

    @Deprecated
    public int getP2() {
        return getInt("P2", 15);
    }

    @Deprecated
    public int getP3() {
        return getInt("P3", 5);
    }


    public String getString(String key, String defaultValue) {
        String result = defaultValue;
        if (values.containsKey(key)) {
            Object obj = values.get(key);
            if (obj instanceof String) {
                return (String) obj;
            }
        }
        return result;
    }

    /**
     * True for a "switch" Double from 1.0 up to but not including 2.0, since getInt truncates; an
     * absent or non-Double value gives 0 and so false.
     */
    public boolean isRe() {
        return getInt("switch", 0) == 1;
    }

    @Override
    public String toString() {
        return "RedEnvelopeConfig{" + getAll() + "}";
    }

}
