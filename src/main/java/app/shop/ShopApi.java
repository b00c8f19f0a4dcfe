/*
 * Calls the shop endpoints to list items, create payments and check payment or order status. Each
 * public method builds a BaseRequest from the stored Context, fills its fields and passes it
 * through send to execute. execute stamps the token and source id, appends the app key to the
 * query, sends the JSON over a blocking OkHttp call and turns the reply into an ApiResponse.
 * Non-200 replies come back as an ApiResponse with error code -100 rather than an exception, while
 * network errors surface as IOException.
 */
package app.shop;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.stats.ServerConfig;
import app.reward.api.ApiResponse;
import app.reward.api.BaseRequest;
import app.reward.api.ErrorMessages;
import app.reward.api.LoginApi;
import sdk.reporting.LocalConfigManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShopApi {
    private final static MediaType JSON_TYPE;
    private static String DEFAULT_BASE_URL;

    static {
        // Dev selects the plain-HTTP address; every other environment takes the default branch.
        switch (ServerConfig.environment) {
            case Dev:
                DEFAULT_BASE_URL = "http://203.0.113.10:8070";
                break;
            default:
                DEFAULT_BASE_URL = "https://api.example";
        }
        // The chosen literal goes through ServerConfig.resolveUrl, and that result is what the
        // one-argument constructor uses.
        DEFAULT_BASE_URL = ServerConfig.resolveUrl(DEFAULT_BASE_URL);
        JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    }

    private Context context;
    private Gson gson;
    private final String baseUrl;
    private Logger logger = new Logger(LoginApi.class.getSimpleName());
    private OkHttpClient httpClient;
    private String token;
    private int sourceId;

    /**
     * Default instances carry no token and source id 0, so execute sets neither on requests.
     */
    public ShopApi(Context context) {
        this(context, DEFAULT_BASE_URL, null, 0);
    }

    /**
     * Each instance owns its own OkHttpClient with 3-second connect and read timeouts. The
     * pretty-printing Gson shapes both the request body and the log output.
     */
    public ShopApi(Context context, String baseUrl, String token, int sourceId) {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        gson = new GsonBuilder().setPrettyPrinting().create();
        this.context = context;
        this.baseUrl = baseUrl;
        this.token = token;
        this.sourceId = sourceId;
    }

    /**
     * Always passes generateSign as false, so none of the public calls here sign their requests.
     */
    private ApiResponse send(String url, BaseRequest apiRequest, boolean postOrGet) throws IOException {
        return execute(url, apiRequest, false, postOrGet);
    }

    /**
     * Mutates apiRequest before sending. The token is set only when non-null and the source id
     * only when above 0, and both are applied before sign() would run.
     */
    private ApiResponse execute(String url, BaseRequest apiRequest, boolean generateSign, boolean postOrGet) throws IOException {
        if (token != null) {
            apiRequest.setToken(token);
        }
        if (sourceId > 0) {
            apiRequest.setSourceId(sourceId);
        }
        if (generateSign) {
            apiRequest.sign();
        }

        // Chooses the separator from the existing query: "/b/check?orderNo=42" becomes
        // "/b/check?orderNo=42&key=…", while "/v1/item/list" becomes "/v1/item/list?key=…".
        if (url.contains("?")) {
            url += "&key=" + apiRequest.getAppKey();
        }
        else {
            url += "?key=" + apiRequest.getAppKey();
        }
        // The body is built for every call, but a GET only logs it; only the POST branch attaches
        // it.
        String postJson = gson.toJson(apiRequest);
        logger.debugLog("Request: %s, %s", url, postJson);
        RequestBody body = RequestBody.create(JSON_TYPE, postJson);
        Request.Builder requestBuilder = new Request.Builder();
        if (postOrGet) {
            requestBuilder = requestBuilder.url(url)
                    .post(body);
        } else {
            requestBuilder = requestBuilder.url(url).get();
        }
        Request httpRequest = requestBuilder.build();
        // Blocks the calling thread until the reply arrives or a timeout fires; an IOException
        // propagates to the caller.
        Response response = httpClient.newCall(httpRequest).execute();
        String responseBodyStr = "";
        if (response.body() != null) {
            responseBodyStr = response.body().string();
        }

        ApiResponse<CommonResponseDataProduct> apiResponse;
        // Only status 200 is parsed; any other status, such as 201 or 404, goes to the failure
        // branch.
        if (response.code() == 200) {
            // Parsed first as a plain Map so the type of data can be inspected; Gson reads untyped
            // JSON numbers as Double.
            Map map = new Gson().fromJson(responseBodyStr, Map.class);
            // A numeric "data" is moved to "intData" as an int before parsing.
            if (map.containsKey("data") && map.get("data") instanceof Double) {
                // Example: data 3 arrives as 3.0 and is stored as intData 3, and 2.7 would be
                // truncated to 2. The map is then reserialized and parsed as a raw ApiResponse.
                map.put("intData", (int) Double.parseDouble(map.get("data") + ""));
                map.remove("data");
                responseBodyStr = new Gson().toJson(map);
                apiResponse = new Gson().fromJson(responseBodyStr, ApiResponse.class);
            }
            else {
                // Any other data shape, such as an object or a missing key, is parsed with the
                // full generic type, so data becomes a CommonResponseDataProduct.
                Type customType = new TypeToken<ApiResponse<CommonResponseDataProduct>>() {}.getType();
                apiResponse = new Gson().fromJson(responseBodyStr, customType);
            }
        }
        else {
            assert response.body() != null;
            // Callers detect this case by error code -100; the message carries the status code,
            // status message and body.
            apiResponse = new ApiResponse(
                    -100,
                    "failure",
                    String.format(
                            "Response not success. code: %s; message: %s; body: %s",
                            response.code(), response.message(), responseBodyStr
                    ));
        }

        logger.debugLog("Response: %s", gson.toJson(apiResponse));
        return apiResponse;
    }

    /**
     * Fails with LOGIN_REQUIRED before any network call when the stored user id is 0; otherwise it
     * sends a GET to /v1/item/list.
     */
    public ApiResponse<CommonResponseDataProduct> listItems() throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }
        BaseRequest request = new BaseRequest(context);
        return send(baseUrl + "/v1/item/list", request, false);
    }

    /**
     * Same login check, then a POST to /b/wx carrying the product id.
     */
    public ApiResponse wxPay(Integer productId) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }
        BaseRequest request = new BaseRequest(context);
        request.setProductId(productId);
        return send(baseUrl + "/b/wx", request, true);
    }

    /**
     * POST to /b with product id and channel code; in the Dev environment a fixed client IP is
     * also set on the request.
     */
    public ApiResponse pay(Integer productId, String channelCode) throws IOException {
        BaseRequest request = new BaseRequest(context);
        request.setProductId(productId);
        request.setChannelCode(channelCode);
        if (ServerConfig.environment == ServerConfig.Environment.Dev) {
            request.setClientIp("192.168.106.205");
        }
        return send(baseUrl + "/b", request, true);
    }

    /**
     * GET whose id already sits in the query, so execute appends the key with &. A numeric data in
     * the reply is moved to intData there.
     */
    public ApiResponse<Integer> checkWxPayment(String prePayId) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        BaseRequest request = new BaseRequest(context);
        return send(baseUrl + "/b/wx/check?id=" + prePayId, request, false);
    }

    /**
     * GET to /b/check with orderNo as the query value; the key follows after &.
     */
    public ApiResponse checkOrder(String orderNo) throws IOException {
        BaseRequest request = new BaseRequest(context);
        return send(baseUrl + "/b/check?orderNo=" + orderNo, request, false);
    }
}
