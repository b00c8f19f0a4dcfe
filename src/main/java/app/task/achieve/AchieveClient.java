/*
 * Reports a task as achieved by posting a signed JSON request to one fixed endpoint. achieve
 * checks for a logged-in user id, builds an AchieveRequest with the task index and stage 0, and
 * hands it to post. post signs it, appends the app key as the appkey query parameter and makes a
 * blocking OkHttp call with 3-second timeouts. A 200 reply is parsed into AchieveResponse, and any
 * other status becomes an AchieveResponse with error code -100.
 */
package app.task.achieve;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.stats.ServerConfig;
import app.reward.api.ErrorMessages;
import sdk.reporting.LocalConfigManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AchieveClient {
    private final static MediaType JSON_TYPE;
    private static String ACHIEVE_URL;

    static {
        // Full endpoint URL per environment; unlike ShopApi it is used as written, not passed
        // through ServerConfig.resolveUrl.
        switch (ServerConfig.environment) {
            case Dev:
                ACHIEVE_URL = "http://203.0.113.10:8070/v1/task/achieve";
                break;
            default:
                ACHIEVE_URL = "https://api.example/v1/task/achieve";
        }
        JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    }

    private Context context;
    private Gson gson;
    private final String baseUrl;
    private Logger logger;
    private OkHttpClient httpClient;

    public AchieveClient(Context context) {
        this(context, ACHIEVE_URL);
    }

    public AchieveClient(Context context, String baseUrl) {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        logger = new Logger(AchieveClient.class.getSimpleName());
        gson = new GsonBuilder().setPrettyPrinting().create();
        this.baseUrl = baseUrl;
        this.context = context;
    }
    
    /**
     * Always signs first, then appends appkey after ?, so url must not already hold a query
     * string.
     */
    private AchieveResponse post(String url, AchieveRequest apiRequest) throws IOException {
        apiRequest.sign();
        url += "?appkey=" + apiRequest.getAppKey();
        String postJson = gson.toJson(apiRequest);
        logger.debugLog("Request: %s, %s", url, postJson);
        RequestBody body = RequestBody.create(JSON_TYPE, postJson);
        Request httpRequest = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = httpClient.newCall(httpRequest).execute();
        String responseBodyStr = "";
        if (response.body() != null) {
            responseBodyStr = response.body().string();
        }

        AchieveResponse apiResponse;
        // A 200 body is parsed straight into AchieveResponse with no reshaping of data.
        if (response.code() == 200) {
            apiResponse = new Gson().fromJson(responseBodyStr, AchieveResponse.class);
        }
        else {
            apiResponse = new AchieveResponse(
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
     * Throws LOGIN_REQUIRED when the user id is 0. Stage is sent as 0, and relatedId, never set
     * here, keeps its default of 0.
     */
    public AchieveResponse achieve(int taskIndex) throws GalnovioException, IOException {
        if (LocalConfigManager.getInstance().getReUserId() == 0) {
            throw new GalnovioException(ErrorMessages.LOGIN_REQUIRED);
        }

        AchieveRequest request = new AchieveRequest(context);
        request.setTaskIndex(taskIndex);
        request.setStage(0);
        return post(baseUrl, request);
    }
}
