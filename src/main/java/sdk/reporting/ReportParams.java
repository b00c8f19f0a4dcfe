/*
 * Queues events for sending and defines the types the senders share. report wraps each event in a
 * JsonEventSender with resultLogger as its callback and hands it to a single-thread executor.
 * JsonRequest turns ParamKey entries into query parameters and returns a SendResult, and the
 * callback only logs the outcome.
 */
package sdk.reporting;

import app.event.BaseEvent;
import app.stats.ServerConfig;

import com.milefen.gaming.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Event sink of the SDK: report hands each event to a JsonEventSender on one background thread,
 * so events leave in the order they were reported. Also holds the types the senders share.
 */
public class ReportParams {
    /**
     * Endpoint of heartbeat events; every other event goes to LocalConfigManager.getReportUrl().
     */
    public static String heartbeatUrl = ServerConfig.resolveUrl(ServerConfig.eventUrl) + "/v1/heartbeat";

    private static final Logger logger = new Logger(ReportParams.class.getSimpleName());

    /**
     * One worker thread, so a slow request delays every event queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Shared by every queued sender; it only logs, so callers of report never learn the outcome.
     */
    private final SendCallback resultLogger = new SendCallback() {
        @Override
        public void onResponse(String response) {
            logger.debugLog("Event sent: %s", response);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            logger.warnLog("Event not sent: " + errorCode + " " + errorMessage);
        }
    };

    public void report(BaseEvent event) {
        executor.execute(new JsonEventSender(event, resultLogger));
    }

    public interface SendCallback {
        void onResponse(String response);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * Parameters sent with an event; JsonRequest sends each as a query parameter named after the
     * constant in lower case, e.g. event_bucket.
     */
    public enum ParamKey {
        EVENT_BUCKET,
        EVENT_CATEGORY,
        DEBUG_MODE
    }

    /**
     * Outcome of one request: the response body on success (HTTP 200), otherwise a null
     * response with an error code and message.
     */
    public static class SendResult {
        private final String response;
        private final int errorCode;
        private final String errorMessage;

        public SendResult(String response) {
            this.response = response;
            // 0 marks success; failures carry the HTTP status or JsonRequest's NETWORK_ERROR of
            // -1.
            this.errorCode = 0;
            this.errorMessage = null;
        }

        public SendResult(int errorCode, String errorMessage) {
            this.response = null;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public String getResponse() {
            return response;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
