package com.pelvotix.services.erroranalytics.globalerrorhandling;

import android.util.Log;

import com.pelvotix.services.erroranalytics.IErrorNotifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * By default, the way that Java handles exceptions thrown on threads that don't/can't catch them
 * is that current thread dies and the exception is immediately passed to the thread's
 * uncaughtExceptionHandler.
 *
 * Since we want to be able to keep track of this ourselves and be able to handle any crash, we need
 * to wrap the already existing handler by default, and only forward the exception after handling it
 * ourselves.
 *
 * This implementation's job is to act as a replacement "default handler", catching anything that
 * happens otherwise. Desired behavior after making the report is delegated directly to the "old" handler
 * to which we pass on any uncaught exception.
 *
 * Keep in mind that if the threads specifies a specific uncaught exception handler, it will be used
 * instead of any default set in the application.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Null when no default handler existed before setup; forwarding is then skipped.
     */
    private final Thread.UncaughtExceptionHandler originalHandler;

    private IErrorNotifier notifier;

    public IErrorNotifier getNotifier() {
        return notifier;
    }

    public void setNotifier(IErrorNotifier notifier) {
        this.notifier = notifier;
    }

    public ErrorHandler(Thread.UncaughtExceptionHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    public void reportError(Throwable error) {
        // Manual reports run through the same path as real crashes, but the error was caught, so it
        // is not forwarded to the original handler.
        ErrorHandler reporter = new ErrorHandler(null);
        reporter.setNotifier(notifier);
        reporter.uncaughtException(Thread.currentThread(), error);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        String body = "Default thread exception handler caught something on thread " +
                (thread == null ? "null" : thread.getName()) +
                " : \n" +
                (error != null ? error.toString() : "null") +
                "\n";
        Log.d("SDK-EA-Android", body);

        // Get a custom stack trace struct from it
        List<EAStackTraceElement> customStackTrace = javaToCustomStacktrace(error);

        // Notify attached consumer, if any
        if(notifier != null) {
            // Placeholders are only sent when the error itself is null; the message may still be
            // null for a non-null error.
            String type = "<error in getting type>";
            String message = "<error in getting message>";
            if(error != null) {
                type = error.getClass().getName();
                message = error.getMessage();
            }
            // The notifier runs before the original handler, because that handler may end the
            // process and the report would then be lost.
            notifier.notifyError(type, message, customStackTrace, (error != null ? printableStackTrace(error) : ""));
        }

        if(originalHandler != null) {
            originalHandler.uncaughtException(thread, error);
        }
    }

    private String printableStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    private List<EAStackTraceElement> javaToCustomStacktrace(Throwable throwable) {
        List<EAStackTraceElement> customStackTrace = new ArrayList<EAStackTraceElement>();
        // A null error gives an empty list rather than failing.
        if(throwable == null) {
            return customStackTrace;
        }

        StackTraceElement[] stackTrace = throwable.getStackTrace();

        for(StackTraceElement traceElement : stackTrace) {
            // Class and method are joined, for example "com.a.B" and "run" give "com.a.B.run"; the
            // line number is negative when unknown.
            customStackTrace.add( new EAStackTraceElement(traceElement.getFileName(), traceElement.getClassName() +
                    "." + traceElement.getMethodName(), traceElement.getLineNumber() ) );
        }

        return customStackTrace;
    }
}
