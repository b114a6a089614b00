/*
 * Sends each log message to the Android system log under one fixed tag. When a handler is set in
 * the static logEventHandler field, the message also goes to that handler. The Throwable overload
 * passes the exception straight to Android's log call but turns it into text for the handler,
 * which only accepts a string.
 */
package com.pelvotix.notifications;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    private static final String LOG_TAG = "PelvotixNotifications";

    interface LogEventHandler {
        void handleLog(LogLevel logLevel, String message);
    }

    /**
     * Shared by the whole process, and whoever assigns it last replaces the earlier handler; while
     * it is null, messages reach only the Android log.
     */
    public static LogEventHandler logEventHandler;

    public static void log(LogLevel level, String message) {
        logToAndroid(level, message);

        if (logEventHandler != null) {
            logEventHandler.handleLog(level, message);
        }
    }

    public static void log(LogLevel level, String message, Throwable throwable) {
        logToAndroid(level, message, throwable);

        if (logEventHandler != null) {
            // The handler has no Throwable parameter, so the stack trace is printed into a string
            // and appended after a newline.
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stringMessage = message + "\n" + stringWriter.toString();
            logEventHandler.handleLog(level, stringMessage);
        }
    }

    private static void logToAndroid(LogLevel level, String message, Throwable throwable) {
        switch (level) {
            case Debug:
                Log.d(LOG_TAG, message, throwable);
                break;

            case Warning:
                Log.w(LOG_TAG, message, throwable);
                break;

            case Error:
                Log.e(LOG_TAG, message, throwable);
                break;
        }
    }

    private static void logToAndroid(LogLevel level, String message) {
        switch (level) {
            case Debug:
                Log.d(LOG_TAG, message);
                break;

            case Warning:
                Log.w(LOG_TAG, message);
                break;

            case Error:
                Log.e(LOG_TAG, message);
                break;
        }
    }
}
