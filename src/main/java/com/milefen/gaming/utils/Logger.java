/*
 * Each Logger keeps only its tag. The on/off switch is one static flag read at every call, so
 * setLoggable also affects instances created earlier.
 */
package com.milefen.gaming.utils;

import android.util.Log;

/**
 * Tagged logger of the SDK. Info, debug and warning lines are written only while logging is
 * switched on with setLoggable (off by default); error lines are always written.
 */
public class Logger {
    /**
     * volatile, so a switch made on one thread is seen by logging on every other thread.
     */
    private static volatile boolean loggable = false;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Switches logging on or off for every Logger of the process.
     */
    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public boolean isLoggable() {
        return loggable;
    }

    public void infoLog(String message) {
        if (loggable) {
            // String.valueOf turns a null message into the text null rather than passing null to
            // Log.
            Log.i(tag, String.valueOf(message));
        }
    }

    /**
     * Formats with String.format only when arguments are given, so an already formatted message
     * may contain '%'. The formatting is skipped entirely while logging is off.
     */
    public void debugLog(String format, Object... args) {
        if (loggable) {
            // debugLog("100%") prints as is, and debugLog("%d%%", 5) prints 5%.
            String message = args == null || args.length == 0 ? format : String.format(format, args);
            Log.d(tag, String.valueOf(message));
        }
    }

    public void warnLog(String message) {
        if (loggable) {
            Log.w(tag, String.valueOf(message));
        }
    }

    /**
     * Short form of warnLog.
     */
    public void w(String message) {
        warnLog(message);
    }

    public void errorLog(String message) {
        // No loggable check here, so errors reach logcat whatever setLoggable says.
        Log.e(tag, String.valueOf(message));
    }

    public void errorLog(String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
