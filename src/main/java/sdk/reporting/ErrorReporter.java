/*
 * Turns an SDK failure into an err_event. report logs the failure, builds an ErrorReport for the
 * main context and sends it at once through JsonEventSender. A per-thread flag stops a failure
 * inside that send from reporting itself again.
 */
package sdk.reporting;

import android.content.Context;

import app.event.ErrorReport;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.utils.Logger;

/**
 * Logs an SDK failure and sends it as an error event (category err_event).
 */
public class ErrorReporter {
    private static final Logger logger = new Logger(ErrorReporter.class.getSimpleName());

    /**
     * Set while this thread sends an error event, so a failure inside that send is only logged
     * instead of being reported again.
     */
    private static final ThreadLocal<Boolean> sending = new ThreadLocal<>();

    /**
     * Sends on the calling thread; the event message is "tag: exception".
     */
    public static void report(Throwable error, String tag) {
        logger.errorLog(tag, error);
        // The logging above still happens for a nested failure; only the send is skipped.
        if (Boolean.TRUE.equals(sending.get())) {
            return;
        }
        sending.set(Boolean.TRUE);
        try {
            Context context = GameSDK.getMainContext();
            ErrorReport report = new ErrorReport(context);
            report.setErrorType(ErrorReport.ErrorType.Exception);
            report.logException(error);
            // Runs after logException, so getMessage already holds the exception text.
            report.logMessage(tag + ": " + report.getMessage());
            new JsonEventSender(report).run();
        } catch (Throwable e) {
            logger.errorLog("Error report not sent", e);
        } finally {
            // Cleared in finally, so the next report on this thread is sent even when this one
            // threw.
            sending.remove();
        }
    }
}
