package com.pelvotix.services.erroranalytics;

import com.pelvotix.services.erroranalytics.globalerrorhandling.EAStackTraceElement;

import java.util.List;

/**
 * Receives the errors caught by the global error handler.
 */
public interface IErrorNotifier {
    /**
     * May run on the crashing thread while the game is still adding breadcrumbs.
     */
    void notifyError(String eventName, String errorMessage, List<EAStackTraceElement> eventExceptionStackItems, String eventExceptionType);
}
