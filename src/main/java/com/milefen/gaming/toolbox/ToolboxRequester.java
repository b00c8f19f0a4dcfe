/*
 * Builds and sends HTTP requests to the game server with OkHttp and turns each reply into an
 * ApiResponse. Each request method builds a BaseRequest from the Context, adds its own fields and
 * passes the URL to execute. execute applies any channel or uid override, signs the request when
 * asked, appends the request's key as a query parameter, and either POSTs the body as JSON or
 * sends a GET. Every request method except login and send refuses with LOGIN_REQUIRED when
 * UserStore holds no user id. The share image takes its own path: a signed GET whose body is
 * decoded as a Bitmap.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.utils.Logger;

import app.stats.ServerConfig;
import game.sdk.core.store.UserStore;
import app.reward.api.ApiResponse;
import app.reward.api.BaseRequest;
import app.reward.api.ErrorMessages;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ToolboxRequester {

    /**
     * LoginTask treats this code as a non-failure that clears the logged-in flag.
     */
    public static final int STATUS_CODE_UNUSABLE = -200;

    public static final int STATUS_CODE_SUCCESS = 0;

    /**
     * Chosen once in the static block from ServerConfig.environment and passed through
     * ServerConfig.resolveUrl; the default constructor and getImgUrl both read it.
     */
    private static String baseUrl;

    private final String serverUrl;

    private Context context;

    private OkHttpClient client;
    private Logger logger = new Logger(ToolboxRequester.class.getSimpleName());

    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    private Gson gson;

    /**
     * When set, these override every request that goes through execute: uid only when positive,
     * channel only when non-null.
     */
    private int uid;

    private String channel;

    static {
        switch (ServerConfig.environment) {
            case Dev:
                baseUrl = "http://203.0.113.10:8070/v1";
                break;
            default:
                baseUrl = "https://r.sdk.example/v1";
                break;
        }
        baseUrl = ServerConfig.resolveUrl(baseUrl);
    }

    public ToolboxRequester(Context context) {
        // A null channel and a uid of 0 make execute leave the request's own channel and uid
        // untouched.
        this(context, baseUrl, null, 0);
    }

    public ToolboxRequester(Context context, String serverUrl, String channel, int uid) {
        // Connect and read both time out after 3 seconds, and a timeout surfaces as an IOException
        // that the Toolbox tasks report as a failure.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();

        // This pretty-printing Gson serializes request bodies and log output; replies are parsed
        // by a plain Gson in execute.
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.context = context;
        this.serverUrl = serverUrl;
        this.channel = channel;
        this.uid = uid;
    }

    public ApiResponse getUser() throws GalnovioException, IOException {

        // A stored user id of 0 means no login yet, so the call fails before anything is sent.
        if (UserStore.getInstance().getUserId() == 0){
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        BaseRequest baseRequest = new BaseRequest(context);

        // The uid in this query is read before execute applies any uid override, so an override
        // changes the request object but not this query value.
        return execute(serverUrl + "/user/get?uid=" + baseRequest.getUid(), baseRequest, true, false);
    }

    public ApiResponse getParent() throws GalnovioException, IOException {

        if (UserStore.getInstance().getUserId() == 0){
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        BaseRequest baseRequest = new BaseRequest(context);

        return execute(serverUrl + "/user/parent?uid=" + baseRequest.getUid(), baseRequest, true, false);
    }

    public ApiResponse invite(int pid) throws GalnovioException, IOException {

        if (UserStore.getInstance().getUserId() == 0){
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        BaseRequest baseRequest = new BaseRequest(context);

        return execute(serverUrl + "/user/invite?uid=" + baseRequest.getUid() + "&pid=" + pid, baseRequest, true, false);
    }

    public ApiResponse wxLogin(String code) throws GalnovioException, IOException {

        if (UserStore.getInstance().getUserId() == 0){
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        BaseRequest baseRequest = new BaseRequest(context);
        // The code travels in the signed JSON POST body.
        baseRequest.setCode(code);

        return execute(serverUrl + "/wxlogin", baseRequest, true, true);
    }

    /**
     * Sends to a path under this requester's server URL, e.g. "/ranking/submit". Used by
     * app.sdk.core.api.ranking.RankingApi.
     */
    public ApiResponse send(String path, BaseRequest r, boolean requiredAuth, boolean postOrGet) throws IOException {
        // Unlike the named request methods, this one does not check for a stored user id.
        return execute(serverUrl + path, r, requiredAuth, postOrGet);
    }

    // Signs the request if needed and sends it as a JSON POST or as a GET.
    private ApiResponse execute(String url, BaseRequest r, boolean requiredAuth, boolean postOrGet) throws IOException {
        if (null != channel) {
            r.setChannel(channel);
        }

        if (uid > 0) {
            r.setUid(uid);
        }

        if (requiredAuth) {
            r.sign();
        }

        String urlFormat = "%s%s%s";
        // A URL that already has a query gets "&key=", and one without gets "?key=". For example,
        // "/user/get?uid=7" becomes "/user/get?uid=7&key=…", while "/login" becomes
        // "/login?key=…".
        String separator = url.contains("?") ? "&" : "?";
        String requestUrl = String.format(urlFormat, url, separator, "key=" + r.getKey());
        // The body is serialized for every request but attached only when postOrGet is true; for
        // GET requests it appears only in the debug log.
        String requestBodyString = gson.toJson(r);

        Request.Builder builder;
        if (postOrGet) {
            RequestBody requestBody = RequestBody.create(jsonMediaType, requestBodyString);
            builder = new Request.Builder().url(requestUrl).post(requestBody);
        } else {
            builder = new Request.Builder().url(requestUrl).get();
        }

        Request request = builder.build();

        logger.debugLog("Request: %s, %s", requestUrl, requestBodyString);

        Response response = client.newCall(request).execute();

        String rawResponse = "";
        if (null != response.body()) {
            // string() reads the whole body and closes it, which releases the connection.
            rawResponse = response.body().string();
        }
        logger.debugLog("Response(raw): %s : %s", response.code(), rawResponse);

        ApiResponse result;
        // Any HTTP status other than 200 becomes an ApiResponse with code -100 that carries the
        // status, message and body, so callers see a non-success code instead of an exception.
        if (response.code() != HttpURLConnection.HTTP_OK) {
            assert response.body() != null;

            result = new ApiResponse(-100, "failure",
                    String.format("Response not success. code: %s; message: %s; body: %s",
                            response.code(), response.message(), rawResponse));
        } else {
            Gson gson = new Gson();
            // A 200 reply with an empty body parses to null. A body that is not JSON throws
            // JsonSyntaxException, which is unchecked and is caught by the Toolbox tasks.
            result = gson.fromJson(rawResponse, ApiResponse.class);

        }

        if (logger.isLoggable()) {
            logger.debugLog("Response: %s", gson.toJson(result));
        }

        return result;
    }

    /**
     * Needs no stored user id and is sent unsigned, as a JSON POST carrying the token; it is the
     * call whose response gives LoginTask the user id that the other methods check.
     */
    public ApiResponse login(String token) throws IOException {
        BaseRequest baseRequest = new BaseRequest(context);
        baseRequest.setToken(token);


        return execute(serverUrl + "/login", baseRequest, false, true);
    }

    public ApiResponse saveGameData(Map data) throws GalnovioException, IOException {

        if (UserStore.getInstance().getUserId() == 0){
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        BaseRequest r = new BaseRequest(context);
        r.setGameData(data);

        return execute(serverUrl + "/user/save", r, true, true);
    }

    /**
     * 获取分享图片
     */
    public Bitmap fetchShareImg() throws GalnovioException, IOException {
        BaseRequest r = new BaseRequest(context);
        r.setUid(UserStore.getInstance().getUserId());

        return fetchImage(serverUrl + "/user/share", r);
    }

    /**
     * Signs the request and builds its own GET URL with key and uid instead of going through
     * execute, so the channel and uid overrides are not applied. The try-with-resources block
     * closes the response after decoding, and decodeStream returns null when the bytes are not an
     * image.
     */
    private Bitmap fetchImage(String url, BaseRequest r) throws GalnovioException, IOException {

        if (UserStore.getInstance().getUserId() == 0){
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }
        r.sign();

        String imageUrlFormat = "%s?key=%s&uid=%s";
        String imageUrl = String.format(imageUrlFormat, url, r.getKey(), r.getUid());

        Request request = new Request.Builder().url(imageUrl).get().build();
        try (Response response = client.newCall(request).execute()) {
            InputStream is = response.body().byteStream();

            return BitmapFactory.decodeStream(is);
        }
    }

    /**
     * Builds the share URL without sending a request. It uses the static base URL and GameSDK's
     * app key rather than a signed key, so any serverUrl given to the four-argument constructor is
     * ignored.
     */
    public static String getImgUrl() {
        String imageUrlFormat = "%s/user/share?key=%s&uid=%s";
        return String.format(imageUrlFormat, baseUrl, GameSDK.getAppKey(), UserStore.getInstance().getUserId());
    }
}
