/*
 * Every public method ends in write, which prints one line to the Android log under a tag carrying
 * the package name when one is set, then passes the raw message and throwable to the client
 * logger. The flags and logger are volatile, so setters may run on any thread and affect later
 * calls. Helpers such as trace and check name the calling method by walking a fresh stack trace;
 * the debug-only ones skip that walk while debug logging is off.
 */
package com.melravo.sdk.common;

import android.util.Log;

import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;

/**
 * The SDK's log. Debug, verbose and trace lines are written only while debug logging is on;
 * every written line also goes to the client logger if one is registered. Never throws.
 */
public class Logger {
    private static final String TAG = "Pam";
    private static volatile boolean debugEnabled = false;
    private static volatile ClientLogger clientLogger;
    private static volatile String packageName = "";

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setClientLogger(ClientLogger logger) {
        clientLogger = logger;
    }

    public static void setPackageName(String name) {
        // write calls isEmpty on this value for every line.
        packageName = Strings.sanitize(name);
    }

    /**
     * Logs only the caller as Class.method, e.g. "Placement.load".
     */
    public static void trace() {
        if (debugEnabled) {
            write(ClientLoggerLogLevel.VERBOSE, caller(), null);
        }
    }

    /**
     * Prints the same as trace; caller skips every Logger frame, so the extra nesting does not
     * change the name.
     */
    public static void traceCall() {
        trace();
    }

    public static void traceParams(String params) {
        if (debugEnabled) {
            write(ClientLoggerLogLevel.VERBOSE, caller() + "(" + params + ")", null);
        }
    }

    public static void mark() {
        trace();
    }

    public static void mark(String message) {
        if (debugEnabled) {
            write(ClientLoggerLogLevel.VERBOSE, caller() + ": " + message, null);
        }
    }

    public static void verbose(String message) {
        if (debugEnabled) {
            write(ClientLoggerLogLevel.VERBOSE, message, null);
        }
    }

    public static void debug(String message) {
        if (debugEnabled) {
            write(ClientLoggerLogLevel.DEBUG, message, null);
        }
    }

    public static void info(String message) {
        write(ClientLoggerLogLevel.INFO, message, null);
    }

    public static void logEvent(String message) {
        write(ClientLoggerLogLevel.INFO, "event: " + message, null);
    }

    public static void warn(String message) {
        write(ClientLoggerLogLevel.WARNING, message, null);
    }

    public static void error(String message) {
        write(ClientLoggerLogLevel.ERROR, message, null);
    }

    public static void error(String message, Throwable t) {
        write(ClientLoggerLogLevel.ERROR, message, t);
    }

    /**
     * Logs a failed condition as an error, with the caller; the caller carries on.
     */
    public static void check(boolean condition) {
        check(condition, "");
    }

    /**
     * Logs whatever the debug flag, but walks the stack only when the condition fails.
     */
    public static void check(boolean condition, String message) {
        if (!condition) {
            write(ClientLoggerLogLevel.ERROR, "check failed at " + caller() + " " + message, null);
        }
    }

    public static void notImplemented() {
        if (debugEnabled) {
            write(ClientLoggerLogLevel.DEBUG, "not implemented: " + caller(), null);
        }
    }

    /**
     * Returns the first frame outside Logger, however deeply its methods call each other, as
     * simple class name and method: a.b.Foo$Bar.run gives Foo$Bar.run. Empty when no such frame
     * exists.
     */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement e : stack) {
            if (!e.getClassName().equals(Logger.class.getName())) {
                // For a class without a package lastIndexOf is -1, so the whole name is kept.
                return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "." + e.getMethodName();
            }
        }
        return "";
    }

    private static void write(ClientLoggerLogLevel level, String message, Throwable t) {
        // The catch-all keeps a failing Android log call or client logger from throwing into the
        // code that logged.
        try {
            // With package name "game" the tag is "Pam:game".
            String tag = packageName.isEmpty() ? TAG : TAG + ":" + packageName;
            // String.valueOf turns a null message into "null"; with a throwable, its stack trace
            // follows the message on new lines.
            Log.println(level.getPriority(), tag, t == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(t));
            // Read once into a local, so a concurrent setClientLogger(null) cannot clear it
            // between the check and the call.
            ClientLogger logger = clientLogger;
            if (logger != null) {
                // The client gets the base tag without the package name, and the throwable
                // separately rather than in the text.
                logger.log(level, TAG, message, t);
            }
        } catch (Throwable ignored) {
        }
    }
}
