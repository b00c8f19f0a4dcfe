/*
 * A Gson bean for one ad network entry. The id is null when the entry has no network_id.
 */
package app.sdk.core.ad;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the heartbeat's "ad_networks" list.
 */
public class AdNetworkConfig {
    @SerializedName("network_id")
    private Integer networkId;

    public Integer getNetworkId() {
        return networkId;
    }

    @Override
    public String toString() {
        return "AdNetworkConfig{networkId=" + networkId + "}";
    }
}
