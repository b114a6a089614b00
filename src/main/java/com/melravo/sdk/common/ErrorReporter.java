/*
 * Funnels handled exceptions through one shared instance: each report goes to the error log, then
 * to the events reporter; the shorter overloads pass an empty message or no throwable.
 */
package com.melravo.sdk.common;

import com.melravo.sdk.mediation.EventsReporter;
import com.melravo.sdk.mediation.EventsSender;

/**
 * Logs handled exceptions and sends each as an "E" event (exk: key, exmsg: message and cause).
 */
public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(HandledExceptionKeys key, String message, Throwable t) {
        Logger.error(key + ": " + message, t);
        // With a throwable the text is the sanitized message, a space and the throwable's
        // toString; trim drops that space when the message is empty.
        String text = t == null ? Strings.sanitize(message) : Strings.sanitize(message) + " " + t;
        EventsReporter.getInstance().sendEvent(new EventsSender.EventData("E",
                "exk", key.name(),
                "exmsg", text.trim()));
    }

    public void report(HandledExceptionKeys key, Throwable t) {
        report(key, "", t);
    }

    public void report(HandledExceptionKeys key, String message) {
        report(key, message, null);
    }
}
