/*
 * Builds one event as a JSON request and sends it, either directly or as a Runnable on a worker
 * thread. The constructor points the event at the heartbeat URL or the report URL and keeps that
 * URL as the endpoint. It also fills a parameter map with a fixed bucket, a category chosen from
 * the event's class, and a debug flag. sendAll issues one JsonRequest per endpoint. run passes
 * each result to the optional callback. Construction reads LocalConfigManager, so that manager
 * must already be initialized or getInstance throws.
 */
package sdk.reporting;

import app.event.AppLifecycleEvent;
import app.event.BaseEvent;
import app.event.ErrorReport;
import app.event.EventCategory;
import app.event.EventKind;
import app.event.GameEvent;
import app.event.PlainEvent;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.utils.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonEventSender implements Runnable {
    /**
     * Holds the single URL that the constructor adds. sendAll posts the event once for each entry
     * here.
     */
    private List<String> endpoints = new ArrayList<>();
    private Logger logger = new Logger(ReportParams.class.getSimpleName());

    private BaseEvent message;

    private ReportParams.SendCallback callback;
    private Map<ReportParams.ParamKey, Object> params;

    /**
     * Passes a null map and no callback. The private constructor replaces the null map with a new
     * one, and run sends the event but reports nothing back.
     */
    public JsonEventSender(BaseEvent message) {
        this(message, null, null);
    }

    /**
     * Starts from an empty mutable map, so the constructor's puts always have a map to write into.
     */
    public JsonEventSender(BaseEvent message, ReportParams.SendCallback callback) {
        this(message, new HashMap<>(), callback);
    }

    /**
     * applyMessageType must run first, because the endpoint it sets is what goes into the
     * endpoint list. A null params map is replaced, so every sender carries the bucket, category
     * and debug keys.
     */
    private JsonEventSender(BaseEvent message, Map<ReportParams.ParamKey, Object> params, ReportParams.SendCallback callback) {
        applyMessageType(message);
        endpoints.add(message.getEndpoint());
        if (endpoints.size() == 0) {
            throw new InvalidParameterException("Endpoint not set");
        }
        this.message = message;
        this.callback = callback;
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // Every sender carries the same fixed bucket value.
        this.params.put(ReportParams.ParamKey.EVENT_BUCKET, "publisher");
        // 设置事件分类
        if (EventKind.HEARTBEAT.matches(message.getType())) {
            if (message instanceof AppLifecycleEvent) {
                this.params.put(ReportParams.ParamKey.EVENT_CATEGORY, EventCategory.AppEvent.toString());
            }
        } else {
            if (message instanceof ErrorReport) {
                this.params.put(ReportParams.ParamKey.EVENT_CATEGORY, EventCategory.ErrorEvent.toString());
            } else if (message instanceof AppLifecycleEvent) {
                this.params.put(ReportParams.ParamKey.EVENT_CATEGORY, EventCategory.AppEvent.toString());
            } else if (message instanceof PlainEvent) {
                this.params.put(ReportParams.ParamKey.EVENT_CATEGORY, EventCategory.AdEvent.toString());
            } else if (message instanceof GameEvent) {
                this.params.put(ReportParams.ParamKey.EVENT_CATEGORY, EventCategory.GameEvent.toString());
            }
        }

        // The flag is 1 when any of three sources reports debug: the debugMode set from the last
        // heartbeat response, GameSDK logging, or a debug APK. Otherwise it is 0.
        if (LocalConfigManager.getInstance().isDebugMode() || GameSDK.isLoggable() || GameSDK.isDebugApk()) {
            this.params.put(ReportParams.ParamKey.DEBUG_MODE, 1);
        } else {
            this.params.put(ReportParams.ParamKey.DEBUG_MODE, 0);
        }
    }

    /**
     * A null type is only logged as a warning. Endpoint selection still runs with that null type.
     */
    private void applyMessageType(BaseEvent message) {
        if (message.getType() == null) {
            logger.warnLog("MessageType not found for " + message);
        }
        // This mutates the caller's event. Heartbeats go to ReportParams.heartbeatUrl and
        // every other event goes to the report URL.
        String endpoint = EventKind.HEARTBEAT.matches(message.getType())
                ? ReportParams.heartbeatUrl : LocalConfigManager.getInstance().getReportUrl();
        message.setEndpoint(endpoint);
    }

    /**
     * Sends synchronously on the calling thread and returns one result per endpoint, in list
     * order. With the single endpoint the constructor adds, the list has one element.
     */
    public List<ReportParams.SendResult> sendAll() {
        List<ReportParams.SendResult> responses = new ArrayList<>();
        for (String endpoint : endpoints) {
            ReportParams.SendResult response = new JsonRequest(endpoint, message, params).send();
            responses.add(response);
        }
        return responses;
    }

    @Override
    public void run() {
        try {
            List<ReportParams.SendResult> responses = sendAll();
            for (ReportParams.SendResult response : responses) {
                if (callback != null) {
                    // A result with no response body counts as a failure, and its error code and
                    // message go to onFailure.
                    if (response.getResponse() == null) {
                        callback.onFailure(response.getErrorCode(), response.getErrorMessage());
                    } else {
                        callback.onResponse(response.getResponse());
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable, including one thrown by the callback, is handed to ErrorReporter
            // instead of leaving run.
            ErrorReporter.report(e, "JSONSender");
        }
    }
}
