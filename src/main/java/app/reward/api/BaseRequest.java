/*
 * The common JSON body for all API calls. The constructor fills in the user id, app key and device
 * id. Endpoints then set their own fields through the setters, and sign() adds ts and sign last.
 * Gson writes only non-null, non-transient fields, so every optional field is boxed, and an
 * endpoint sends only what it set. ScoreRequest and other subclasses add fields, and Gson writes
 * them next to the base fields.
 */
package app.reward.api;

import android.content.Context;
import android.os.Build;

import com.milefen.gaming.GameSDK;

import sdk.reporting.DeviceIdProvider;
import sdk.reporting.LocalConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Body of every request. The clients send it as plain Gson JSON, so the field names are the wire
 * names and unset (null) fields are left out. Subclasses add their own fields.
 */
public class BaseRequest {
    /**
     * Transient, so Gson never writes the context into the body.
     */
    private transient Context context;

    /**
     * These are boxed, so a field that was never set stays null and is left out. A primitive field
     * would always be sent.
     */
    private Integer uid;
    private String key;
    private Long ts;
    private String sign;

    /**
     * These are endpoint-specific fields. Each one is absent from the JSON until its setter runs.
     */
    private String code;
    private String channel;
    private String token;
    private Map gameData;
    private String sdkKey;
    private Integer channelId;
    private Long ucid;
    private String taskKey;
    private Integer asset;
    private String exchangeId;
    private String amount;
    private String appId;
    private String orderNo;
    private Integer claimUcid;
    private Integer productId;
    private String channelCode;
    private String clientIp;
    private Integer sourceId;

    /**
     * deviceId is set at construction, but model and osVersion are sent only after addDeviceInfo.
     */
    private String deviceId;
    private String model;
    private String osVersion;

    /**
     * Starts with the stored user id (0 before the first login), the app key and the device id,
     * which is how the server knows the device before its first login.
     */
    public BaseRequest(Context context) {
        this.context = context;
        // The user id is read once here. A stored id that changes later does not reach this
        // request unless setUid is called.
        this.uid = LocalConfigManager.getInstance().getReUserId();
        this.key = GameSDK.getAppKey();
        this.deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
    }

    /**
     * Sets ts to now unless already set, and sign to the lowercase hex SHA-256 of
     * "key:uid:ts" (uid "0" when null). The server recomputes it from the same fields.
     */
    public void sign() {
        // A ts the caller set is kept, and 0 counts as unset, just like null.
        if (ts == null || ts == 0) {
            ts = System.currentTimeMillis();
        }
        // For example, key k, uid 42 and ts 1000 give the text "k:42:1000". A null key enters as
        // the text "null".
        String text = key + ":" + (uid == null ? "0" : uid.toString()) + ":" + ts;
        try {
            // SHA-256 gives 32 bytes, so the sign is always 64 hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble comes first, then the low one. Masking with 0xf drops the sign
                // extension of negative bytes, so byte -1 (0xff) becomes "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            sign = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds model and osVersion to the device id.
     */
    public void addDeviceInfo() {
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    public Integer getUid() {
        return uid;
    }

    /**
     * The uid is part of the signed text, so set it before sign(). Changing it afterwards leaves a
     * sign that no longer matches.
     */
    public void setUid(Integer uid) {
        this.uid = uid;
    }

    /**
     * The app key, sent as the "key" query parameter.
     */
    public String getKey() {
        return key;
    }

    /**
     * The same app key as getKey.
     */
    public String getAppKey() {
        return key;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGameData(Map gameData) {
        this.gameData = gameData;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /**
     * The primitive parameter is boxed into the field, so once this is called the field is always
     * sent, even when the value is 0.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setUcid(Long ucid) {
        this.ucid = ucid;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public void setAsset(int asset) {
        this.asset = asset;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * A red envelope claim carries its level here (RewardApi.claimReward).
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * A red envelope claim carries its remark here (RewardApi.claimReward).
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setClaimUcid(Integer claimUcid) {
        this.claimUcid = claimUcid;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
