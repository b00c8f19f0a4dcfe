/*
 * Holds the data part of a heartbeat response, filled by Gson through its SerializedName keys and
 * read through plain getters. getRawData turns it back into JSON, and toString gives a multi-line
 * dump for logs.
 */
package app.event;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.sdk.core.ad.AdNetworkConfig;

import java.util.Arrays;
import java.util.Map;

public class HeartbeatResponseData {
    @SerializedName("interval")
    public int heartbeatInterval;

    @SerializedName("debug")
    public boolean debugMode;
    /**
     * Exposed through getActTime rather than a getter named after the field.
     */
    @SerializedName("atime")
    public long installTime;

    /**
     * Gson leaves this null when the key is missing from the response, and the map fields below
     * behave the same way.
     */
    @SerializedName("ad_networks")
    public AdNetworkConfig[] adNetworks;

    @SerializedName("ad_units")
    public Map<String, Object> adUnits;

    @SerializedName("cloud_config")
    public Map<String, Object> cloudConfig;

    @SerializedName("endpoints")
    public Map<String, String> endpoints;

    @SerializedName("stime")
    public long serverTime;

    @SerializedName("ab_test")
    public Map<String, Object> abTest;

    @SerializedName("version_update")
    public Map<String, Object> versionUpdate;

    public HeartbeatResponseData() {
    }


    public Map<String, Object> getAbTest() {
        return abTest;
    }

    public AdNetworkConfig[] getAdNetworks() {
        return this.adNetworks;
    }

    public Map<String, Object> getAdUnits() {
        return this.adUnits;
    }

    public Map<String, Object> getCloudConfig() {
        return cloudConfig;
    }

    public Map<String, String> getEndpoints() {
        return endpoints;
    }

    public int getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    public long getActTime() {
        return this.installTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public Map<String, Object> getVersionUpdate() {
        return this.versionUpdate;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Converts model to JSON.
     *
     * @return Json format string of current environment.
     */
    public String getRawData() {
        // A plain Gson instance ignores Expose, writes every field under its SerializedName key
        // and omits null fields.
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing adNetworks array, and each map prints
        // through its own toString, so the dump also works on partly filled data.
        return "HeartbeatResponseData{" +
            "\n\t\theartbeatInterval=" + heartbeatInterval +
            "\n\t\t, isDebugMode=" + debugMode +
            "\n\t\t, installTime=" + installTime +
            "\n\t\t, adNetworkConfigs=" + Arrays.toString(adNetworks) +
            "\n\t\t, adUnits=" + adUnits +
            "\n\t\t, cloudConfig=" + cloudConfig +
            "\n\t\t, endpoints" + endpoints +
            "\n\t\t, abTest" + abTest +
            "\n\t\t, versionUpdate" + versionUpdate +
            '}';
    }
}
