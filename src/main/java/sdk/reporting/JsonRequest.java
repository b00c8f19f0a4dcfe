/*
 * Performs one blocking HTTP POST of an event. send builds the URL from the endpoint plus the
 * params map and posts event.toJson() as JSON through one shared OkHttpClient. Every HTTP or I/O
 * outcome is folded into a ReportParams.SendResult instead of being thrown.
 */
package sdk.reporting;

import app.event.BaseEvent;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One POST of an event's JSON (BaseEvent.toJson) to an endpoint, with the parameters as query
 * parameters (ParamKey in lower case = value).
 */
public class JsonRequest {
    /**
     * Error code of a request that got no HTTP response at all.
     */
    private static final int NETWORK_ERROR = -1;

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Shared by all requests so they reuse one connection pool; connecting and reading each give
     * up after 10 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private final String endpoint;
    private final BaseEvent event;
    private final Map<ReportParams.ParamKey, Object> params;

    public JsonRequest(String endpoint, BaseEvent event, Map<ReportParams.ParamKey, Object> params) {
        this.endpoint = endpoint;
        this.event = event;
        this.params = params;
    }

    /**
     * Sends the request and waits for the answer. HTTP 200 gives the body as the response; any
     * other status gives that status and its message, and an I/O failure gives NETWORK_ERROR.
     */
    public ReportParams.SendResult send() {
        // HttpUrl.get throws for an endpoint it cannot parse; that happens before the try, so the
        // caller gets the exception rather than a SendResult.
        HttpUrl.Builder url = HttpUrl.get(endpoint).newBuilder();
        for (Map.Entry<ReportParams.ParamKey, Object> param : params.entrySet()) {
            // Locale.ROOT keeps the lower-casing fixed whatever the device locale is; a null value
            // is sent as the text null.
            url.addQueryParameter(param.getKey().name().toLowerCase(Locale.ROOT), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder()
                .url(url.build())
                .post(RequestBody.create(event.toJson(), JSON_TYPE))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // Only exactly 200 counts as success; 204 or any other status goes to the error
            // branch.
            if (response.code() == 200) {
                ResponseBody body = response.body();
                // Reading the body happens inside the try, so an I/O failure while reading also
                // ends as NETWORK_ERROR.
                return new ReportParams.SendResult(body == null ? "" : body.string());
            }
            return new ReportParams.SendResult(response.code(), response.message());
        } catch (IOException e) {
            return new ReportParams.SendResult(NETWORK_ERROR, e.toString());
        }
    }
}
