/*
 * A Gson-mapped reply envelope shared by all API clients. Parsing fills the fields by their JSON
 * names, while local failure replies come from the constructor. Both getCode and getErrorCode
 * return the same field, and so do getList and getDataList. Depending on the shape the server
 * sent, a reply carries its payload in data, dataList or intData.
 */
package app.reward.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Envelope of every JSON reply: {"status", "code", "msg", "data", "payData"}. Code 0 is success.
 * The clients rewrite the reply before parsing: an array under "data" moves to "dataList"
 * (RewardApi, TaskClient) and a number under "data" moves to "intData" (ShopApi).
 *
 * T only names what the caller expects; data is always read as a ChannelState, the bean that
 * carries every field the callers read, so raw and typed uses get the same object.
 */
public class ApiResponse<T> {
    @SerializedName("status")
    private String status;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private ChannelState data;

    @SerializedName("payData")
    private ChannelState payData;

    @SerializedName("dataList")
    private List<Map> dataList;

    /**
     * This is a primitive, so a missing intData reads 0 and cannot be told apart from a 0 that was
     * sent.
     */
    @SerializedName("intData")
    private int intData;

    /**
     * Used for local replies, e.g. code -100 with status "failure" for a non-200 HTTP answer.
     */
    public ApiResponse(int code, String status, String message) {
        // In a locally built reply, data, payData and dataList stay null and intData stays 0.
        this.code = code;
        this.status = status;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The same value as getCode.
     */
    public int getErrorCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ChannelState getData() {
        return data;
    }

    public ChannelState getPayData() {
        return payData;
    }

    /**
     * The array the server sent as "data"; null when it sent none.
     */
    public List<Map> getList() {
        return dataList;
    }

    /**
     * The same list as getList.
     */
    public List<Map> getDataList() {
        return dataList;
    }

    /**
     * The number the server sent as "data", truncated to an int; 0 when it sent none.
     */
    public int getIntData() {
        return intData;
    }

    @Override
    public String toString() {
        // Gson serializes the object, so the text uses the JSON names such as msg and leaves out
        // null fields.
        return "ApiResponse" + new Gson().toJson(this);
    }
}
