package app.event;

import android.content.Context;

import sdk.reporting.SessionManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A platform error logging model.
 */
public class ErrorReport extends BaseEvent<ErrorReport.ErrorEntry> {
    /**
     * The single entry in the events list. Every setter on this report changes it in place.
     */
    private ErrorEntry entry;

    public ErrorReport(Context context) {
        super(context);

        // Errors are sent as a normal event, so mt is written as "event".
        this.type = EventKind.EVENT.toString();
        entry = new ErrorEntry(context);
        List<ErrorEntry> events = new ArrayList<>();
        events.add(entry);
        this.setEvents(events);
    }

    /**
     * Sets the error type.
     *
     * @param type Error type.
     */
    public void setErrorType(ErrorType type) {
        // Replaces the err_logical default from ErrorEntry with the wire string, e.g. Warning is
        // stored as "err_warning".
        entry.setType(type.toString());
    }

    /**
     * Logs an exception.
     *
     * @param e An exception object.
     */
    public void logException(Throwable e) {
        StringBuilder sb = new StringBuilder();
        sb.append(e);
        for (StackTraceElement ste : e.getStackTrace()) {
            String bt = "\tat " + ste.getClassName() + "." + ste.getMethodName() + "("
                + ste.getFileName() + ":" + ste.getLineNumber() + ")\n";
            sb.append(bt);
        }
        // The stored message is e.toString(), normally the exception class name followed by its
        // detail message, then the stack trace.
        entry.setMessage(sb.toString());
    }

    /**
     * Logs an exception message.
     *
     * @param message An exception message.
     */
    public void logMessage(String message) {
        // Replaces any earlier message, including one from logException. A null message leaves msg
        // null, and Gson omits it by default.
        entry.setMessage(message);
    }

    /**
     * Gets an exception message.
     *
     * @return An exception message.
     */
    public String getMessage() {
        return entry.getMessage();
    }

    /**
     * A platform error entry.
     */
    public static class ErrorEntry {
        @Expose
        @SerializedName("msg")
        private String message;

        @Expose
        @SerializedName("et")
        private String type;

        @Expose
        @SerializedName("ts")
        private long timestamp;

        @Expose
        @SerializedName("eid")
        private String eventId;

        @Expose
        @SerializedName("sid")
        private String sessionId;

        /**
         * Starts as a logical error with no message. msg stays null until logException or
         * logMessage runs.
         */
        public ErrorEntry(Context context) {
            this.type = ErrorType.LogicalError.toString();
            this.timestamp = System.currentTimeMillis();
            this.eventId = UUID.randomUUID().toString();
            this.sessionId = SessionManager.getInstance().getSessionId(context);
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A platform error type enumeration.
     */
    public enum ErrorType {
        /**
         * An logical error.
         */
        LogicalError,
        /**
         * An warning error.
         */
        Warning,
        /**
         * An exception error.
         */
        Exception;

        /**
         * These are the values written to et. The "unknown" default is not reached for the current
         * constants, but a new constant without a case would get it.
         */
        @Override
        public String toString() {
            String s = "unknown";
            switch (this) {
                case LogicalError:
                    s = "err_logical";
                    break;
                case Warning:
                    s = "err_warning";
                    break;
                case Exception:
                    s = "err_exception";
                    break;
            }
            return s;
        }
    }
}
