/*
 * Talks to the task endpoints: complete sends an unsigned GET, and report sends a signed POST with
 * stage and task index. Both require a nonzero user id, build a ReportRequest and go through send.
 * send applies the token and source id, optionally signs, and appends the key, uid and appkey
 * query parameters. It sends either a bare GET or a JSON POST over a blocking OkHttp call and
 * parses a 200 reply into TaskResponse, moving a list-valued data into dataList first. Other
 * statuses become a TaskResponse with error code -100.
 */
package app.task.report;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.stats.ServerConfig;
import app.reward.api.ErrorMessages;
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

public class TaskClient {
    private final static MediaType JSON_TYPE;
    private static String BASE_URL;

    static {
        // Base path per environment; complete and report append their own suffixes to it.
        switch (ServerConfig.environment) {
            case Dev:
                BASE_URL = "http://203.0.113.10:8070/v1/task";
                break;
            default:
                BASE_URL = "https://api.example/v1/task";
        }
        JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    }

    private Context context;
    private Gson gson;
    private final String baseUrl;
    private Logger logger;
    private OkHttpClient httpClient;
    private int sourceId;
    private String token;

    public TaskClient(Context context) {
        this(context, BASE_URL);
    }

    public TaskClient(Context context, String baseUrl) {
        this(context, baseUrl, null, 0);
    }

    public TaskClient(Context context, String baseUrl, String token, int sourceId) {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        logger = new Logger(TaskClient.class.getSimpleName());
        gson = new GsonBuilder().setPrettyPrinting().create();
        this.baseUrl = baseUrl;
        this.context = context;
        this.sourceId = sourceId;
        this.token = token;
    }

    private TaskResponse send(String url, ReportRequest apiRequest, boolean generateSign, boolean postOrGet) throws IOException {
        if (token != null) {
            apiRequest.setToken(token);
        }
        if (sourceId > 0) {
            apiRequest.setSourceId(sourceId);
        }
        if (generateSign) {
            apiRequest.sign();
        }

        // Always opens the query with ?, so url must not already contain one. For user id 12 and
        // key K the report URL ends "/report?key=K&uid=12&appkey=K", carrying the key under two
        // names.
        url += "?key=" + apiRequest.getAppKey()
                + "&uid=" + LocalConfigManager.getInstance().getReUserId()
                + "&appkey=" + apiRequest.getAppKey();
        Request.Builder requestBuilder = new Request.Builder();
        // A GET never serializes the request, so the token and source id set above reach the
        // server only with a POST.
        if (postOrGet) {
            String postJson = gson.toJson(apiRequest);
            logger.debugLog("Request: %s, %s", url, postJson);
            RequestBody body = RequestBody.create(JSON_TYPE, postJson);
            requestBuilder = requestBuilder.url(url)
                            .post(body);
        } else {
            logger.debugLog("Request: %s", url);
            requestBuilder = requestBuilder.url(url).get();
        }

        Request httpRequest = requestBuilder.build();
        Response response = httpClient.newCall(httpRequest).execute();
        String responseBodyStr = "";
        if (response.body() != null) {
            responseBodyStr = response.body().string();
        }

        TaskResponse apiResponse;
        if (response.code() == 200) {
            // Untyped parse to check whether data is a JSON array.
            Map map = new Gson().fromJson(responseBodyStr, Map.class);
            // A list under "data" is moved to "dataList" before parsing.
            if (map.containsKey("data") && map.get("data") instanceof List) {
                // Example: a body with data as an array is rewritten with that array under
                // dataList and data set to null; bodies with any other data shape are parsed
                // unchanged.
                map.put("dataList", map.get("data"));
                map.put("data", null);
                responseBodyStr = new Gson().toJson(map);
            }
            apiResponse = new Gson().fromJson(responseBodyStr, TaskResponse.class);
        }
        else {
            apiResponse = new TaskResponse(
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
     * Needs a nonzero user id; sends an unsigned GET to /complete with only the query parameters.
     */
    public TaskResponse complete() throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        ReportRequest request = new ReportRequest(context);
        return send(baseUrl + "/complete", request, false, false);
    }

    /**
     * Needs a nonzero user id; sends a signed POST to /report with stage and taskIndex in the JSON
     * body.
     */
    public TaskResponse report(int stage, int taskIndex) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        ReportRequest request = new ReportRequest(context);
        request.setStage(stage);
        request.setTaskIndex(taskIndex);
        return send(baseUrl + "/report", request, true, true);
    }
}
