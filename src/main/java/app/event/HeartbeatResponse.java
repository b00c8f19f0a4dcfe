package app.event;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Heartbeat response entity.
 */
public class HeartbeatResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private HeartbeatResponseData data;

    public HeartbeatResponse() {
    }

    /**
     * Parses string data to a HeartbeatResponse object.
     *
     * @param content JSON format string data.
     * @return A HeartbeatResponse object.
     */
    public static HeartbeatResponse parse(String content) {
        // Plain Gson ignores Expose and reads every matching field. Malformed JSON throws, and
        // empty input returns null.
        Gson gson = new Gson();
        return gson.fromJson(content, HeartbeatResponse.class);
    }

    public HeartbeatResponseData getData() {
        return data;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Does this version is a debug version?
     *
     * @return true if it's debug version or false on the contrary.
     */
    public boolean isDebug() {
        // Requires a data object in the response. Without one, this throws.
        return this.data.debugMode;
    }

    @Override
    public String toString() {
        // Reads data directly, so a response with no data object makes this throw.
        return "HeartbeatResponse{" + "\n" +
            "  status=" + status + "\n" +
            "  statusCode=" + code + "\n" +
            "  message=" + message + "\n" +
            "  data { \n" +
            "    isDebugMode=" + this.data.debugMode + "\n" +
            "    heartbeatInterval=" + this.data.heartbeatInterval + "\n" +
            "    installTime=" + this.data.installTime + "\n" +
            "  }\n" +
            "  ad_networks {\n" +
            "    " + Arrays.toString(this.data.adNetworks) + "\n" +
            "  }\n" +
            "  ad_units {\n" +
            "    " + this.data.adUnits + "\n" +
            "  }\n" +
            "  cloud_config " + this.data.getCloudConfig() + "\n" +
            "  version_update " + this.data.getVersionUpdate() + "\n" +
            '}';
    }
}
