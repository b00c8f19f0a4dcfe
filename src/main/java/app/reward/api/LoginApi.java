/*
 * Sends the login call to the backend. The request body is built from the context and stamped with
 * the optional SDK key and channel id. It is then posted as JSON with its key in the query string,
 * and the HTTP reply is turned into an ApiResponse. The base URL is fixed once per process by the
 * static block from the configured environment, then passed through ServerConfig.resolveUrl.
 */
package app.reward.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.utils.Logger;

import app.stats.ServerConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginApi {
    private static String loginUrl = "https://api.example/v1/wl";

    static {
        switch (ServerConfig.environment) {
            case Dev:
                loginUrl = "http://203.0.113.10:8070/v1/wl";
                break;
            default:
                loginUrl = "https://api.example/v1/wl";
                break;
        }
        loginUrl = ServerConfig.resolveUrl(loginUrl);
    }

    private final String apiBase;
    private static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");
    private Logger logger = new Logger(LoginApi.class.getSimpleName());

    /**
     * Connect and read each time out after 3 seconds; a timeout surfaces as an IOException thrown
     * out of login.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private String sdkKey;
    private int channelId;

    public LoginApi(Context context) {
        // Uses the environment URL with no SDK key and channel 0, so send leaves the body's own
        // key and channel untouched.
        this(context, loginUrl, null, 0);
    }

    public LoginApi(Context context, String baseUrl, String sdkKey, int channelId) {
        this.context = context;
        this.apiBase = baseUrl;
        this.sdkKey = sdkKey;
        this.channelId = channelId;
    }

    private Context context;

    private ApiResponse post(String path, BaseRequest body) throws IOException {
        return send(path, body, false);
    }

    /**
     * The SDK key replaces the body's only when one was given, and the channel only when it is
     * positive; the key in the URL is read after these setters ran. Any status other than 200 is
     * wrapped rather than thrown: a 503 becomes an ApiResponse built from -100, "failure" and a
     * text holding 503, the reason phrase and the raw body.
     */
    private ApiResponse send(String path, BaseRequest body, boolean autoAddDeviceInfo)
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

        String url = path + "?key=" + body.getKey();

        String json = gson.toJson(body);
        logger.debugLog("Request: %s, %s", url, json);

        RequestBody requestBody = RequestBody.create(jsonType, json);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(requestBody);

        Request request = builder.build();

        // Blocks the calling thread until the reply arrives, so this must not be called on
        // Android's main thread.
        Response response = client.newCall(request).execute();

        String responseBodyString = response.body() != null ? response.body().string() : "";
        logger.debugLog("Response(raw): %s : %s", response.code(), responseBodyString);

        ApiResponse apiResponse;
        if (response.code() == 200) {
            apiResponse = new Gson().fromJson(responseBodyString, ApiResponse.class);
        } else {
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

    // 调用登录接口
    public ApiResponse login() throws IOException {
        return post(apiBase + "/login", new BaseRequest(context));
    }
}
