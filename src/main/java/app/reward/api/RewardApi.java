/*
 * Client for the coin or red-envelope reward endpoints. Each public method builds a request body
 * from the context and adds its own fields, then goes through send, which either posts the body as
 * JSON or issues a GET whose parameters sit in the URL. The reward type, chosen at construction
 * from the local red-envelope config, picks the path segment for multiple, open, withdrawal and
 * claim. Replies with status 200 are reshaped so that a list under data lands in dataList before
 * being read as ApiResponse; other statuses become a failure response instead of an exception.
 */
package app.reward.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.milefen.gaming.utils.Logger;

import app.stats.ServerConfig;
import sdk.reporting.LocalConfigManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RewardApi {

    private final String apiBase;

    private static String baseUrl = "https://api.example";

    static {
        // Evaluated once at class load; only the constructor that takes just a context uses this
        // URL.
        switch (ServerConfig.environment) {
            case Dev:
                baseUrl = "http://203.0.113.10:8074";
                break;
            default:
                baseUrl = "https://api.example";
                break;
        }
        baseUrl = ServerConfig.resolveUrl(baseUrl);
    }

    private static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");
    private Logger logger = new Logger(RewardApi.class.getSimpleName());

    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private String sdkKey;
    private int channelId;

    /**
     * Either "re" or "coin", set once in the constructor and placed between apiBase and the
     * endpoint name, e.g. apiBase + "/re/open".
     */
    private String rewardType = "";
    private static String typeCoin = "coin";
    private static String typeRe = "re";
    /**
     * Holds the body of the most recent claimReward call, with device info and claim fields
     * already set, for callers to read back.
     */
    public BaseRequest claimRequest;

    public RewardApi(Context context) {
        this(context, baseUrl, null, 0);
    }

    public RewardApi(Context context, String baseUrl, String sdkKey, int channelId) {
        this.context = context;
        this.apiBase = baseUrl;
        this.sdkKey = sdkKey;
        this.channelId = channelId;

        // Read from LocalConfigManager when the object is built, so a later config change needs a
        // new RewardApi to take effect.
        this.rewardType = LocalConfigManager.getInstance().getRedEnvelopeConfig().isRe() ? typeRe : typeCoin;
    }

    private Context context;

    /**
     * Every call through here adds device info to the body and sends it as a POST.
     */
    private ApiResponse post(String path, BaseRequest body) throws IOException {
        return send(path, body, true, true);
    }

    private ApiResponse send(String path, BaseRequest body, boolean autoAddDeviceInfo, boolean post)
            throws IOException {
        if (sdkKey != null){
            body.setSdkKey(sdkKey);
        }
        if (channelId > 0){
            body.setChannelId(channelId);
        }

        if (autoAddDeviceInfo) {
            body.addDeviceInfo();
        }

        // Joins the key with "&" when the path already has a query: "/coin/record?uid=7" becomes
        // "/coin/record?uid=7&key=K", while "/re/open" becomes "/re/open?key=K".
        String url = path + (path.contains("?") ? "&" : "?") + "key=" + body.getKey();

        // The JSON is built for both kinds of request, but only a POST sends it; a GET carries its
        // data in the URL alone.
        String json = gson.toJson(body);

        Request.Builder builder = null;
        if (post) {
            RequestBody requestBody = RequestBody.create(jsonType, json);
            logger.debugLog("Request: %s, %s", url, json);

            builder = new Request.Builder()
                    .url(url)
                    .post(requestBody);
        }else {
            logger.debugLog("Request: %s", url);

            builder = new Request.Builder()
                    .url(url)
                    .get();
        }
        Request request = builder.build();

        Response response = client.newCall(request).execute();

        String responseBodyString = response.body() != null ? response.body().string() : "";
        logger.debugLog("Response(raw): %s : %s", response.code(), responseBodyString);

        ApiResponse apiResponse;
        if (response.code() == 200) {
            // Whole numbers stay whole (Long), so ids and amounts come back as they were sent.
            Map dataMap = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(responseBodyString, Map.class);

            //处理服务端返回list，而sdk需要list存放于dataList中
            if (dataMap.containsKey("data") && dataMap.get("data") instanceof List) {
                // For a reply such as {"code":0,"data":[...]} the array moves to dataList and data
                // becomes null. The map is then written back to JSON so ApiResponse can read the
                // list where it expects one. An object under data is left as it is.
                dataMap.put("dataList", dataMap.get("data"));
                dataMap.put("data", null);
                responseBodyString = new Gson().toJson(dataMap);
            }

            apiResponse = new Gson().fromJson(responseBodyString, ApiResponse.class);
        }
        else {
            assert response.body() != null;
            apiResponse = new ApiResponse(-100, "failure",
                    String.format("Response not success. code: %s; message: %s; body: %s",
                            response.code(), response.message(), responseBodyString));
        }
        if (logger.isLoggable()) {
            logger.debugLog("Response: %s", gson.toJson(apiResponse));
        }

        return apiResponse;
    }

    // 获取提现基本信息
    public ApiResponse getWithdrawalInfo() throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        // The uid comes from a fresh request body and goes into the query, since a GET sends no
        // body; device info is not added.
        String path = apiBase + "/coin/withdrawal/info?uid=" + baseRequest.getUid();
        return send(path, baseRequest, false, false);
    }

    // 获取提现记录
    public ApiResponse getWithdrawalRecords(Integer pageNum, Integer limit) throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        String path = apiBase + "/withdrawal/record?uid=" + baseRequest.getUid();
        // A null page number or limit leaves that parameter out of the URL.
        if (pageNum != null){
            path += "&pageNum=" + pageNum;
        }
        if (limit != null){
            path += "&limit=" + limit;
        }
        return send(path, baseRequest, false, false);
    }

    // 获取金币记录
    public ApiResponse getCoinRecords(Integer day, Integer pageNum, Integer limit) throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        String path = apiBase + "/coin/record?uid=" + baseRequest.getUid();
        // Each of day, pageNum and limit is appended only when it is not null.
        if (day != null){
            path += "&day=" + day;
        }
        if (pageNum != null){
            path += "&pageNum=" + pageNum;
        }
        if (limit != null){
            path += "&limit=" + limit;
        }
        return send(path, baseRequest, false, false);
    }

    /**
     * Multiple reward 倍率
     */
    public ApiResponse multiplyReward(Long ucid) throws IOException {
        // Posts the given ucid to the multiple endpoint of the current reward type.
        BaseRequest baseRequest = new BaseRequest(context);
        baseRequest.setUcid(ucid);
        baseRequest.addDeviceInfo();

        return post(apiBase + "/" + this.rewardType + "/multiple", baseRequest);
    }

    public ApiResponse openRedEnvelope(String taskKey) throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        baseRequest.setTaskKey(taskKey);
        baseRequest.addDeviceInfo();

        return post(apiBase + "/" + this.rewardType + "/open", baseRequest);
    }

    public ApiResponse withdraw(String amount, int asset, String exchangeId) throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        baseRequest.setAsset(asset);
        baseRequest.setExchangeId(exchangeId);
        baseRequest.setAmount(amount);

        // Behaves like post: device info is added and the body goes out as a JSON POST.
        return send(apiBase + "/" + this.rewardType + "/withdrawal", baseRequest, true, true);
    }

    public ApiResponse claimReward(String taskKey, Integer ucid, String appId, String orderNo) throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        baseRequest.addDeviceInfo();
        baseRequest.setAppId(appId);
        baseRequest.setOrderNo(orderNo);
        baseRequest.setTaskKey(taskKey);
        // A null ucid leaves the claim ucid unset instead of sending a value.
        if (ucid != null){
            baseRequest.setClaimUcid(ucid);
        }

        // Stored before the request, so the field is set even when sending throws.
        claimRequest = baseRequest;
        return post(apiBase + "/" + this.rewardType + "/claim", baseRequest);
    }

    public ApiResponse getReceivedCoins(Long ucid) throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        // Both ucid and uid travel in the query string; a null ucid is written as the text "null".
        return send(apiBase + "/coin/received?ucid=" + ucid + "&uid=" + baseRequest.getUid(), baseRequest, false, false);
    }
}
