/*
 * Immutable record of one caught error, holding its name, message, user id, severity, stack,
 * exception type, extra info, and app, device and state context. toJSON writes all of these as one
 * JSON object. The constructor reads the Breadcrumbs buffer once and keeps only the list it
 * returns.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import com.pelvotix.services.erroranalytics.globalerrorhandling.EAStackTraceElement;
import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.payload.serialization.JSONUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One error event with the app, device and state context at the time it was caught. The
 * breadcrumbs are copied when the event is made, so later ones are not part of it.
 */
public class Event implements IJSONSerializable {

    /**
     * Fatal is the only severity, and toJSON writes it by its name.
     */
    public enum Severity {
        Fatal
    }

    private final String name;
    private final String message;
    private final String gameUserId;
    private final Severity severity;
    private final AppInfo appInfo;
    private final List<EAStackTraceElement> stackTrace;
    private final String exceptionType;
    /**
     * This is a plain list, not the shared buffer, so toJSON reads it without taking the buffer's
     * lock.
     */
    private final List<String> breadcrumbs;
    /**
     * The caller's map is kept by reference, not copied.
     */
    private final HashMap<String, String> extraInfo;
    private final DeviceInfo deviceInfo;
    private final AppState appState;

    public Event(String name, String message, String gameUserId, Severity severity, AppInfo appInfo,
                 List<EAStackTraceElement> stackTrace, String exceptionType, Breadcrumbs breadcrumbs,
                 HashMap<String, String> extraInfo, DeviceInfo deviceInfo, AppState appState) {
        this.name = name;
        this.message = message;
        this.gameUserId = gameUserId;
        this.severity = severity;
        this.appInfo = appInfo;
        this.stackTrace = stackTrace;
        this.exceptionType = exceptionType;
        // breadcrumbs must not be null, because toList is called on it right away.
        this.breadcrumbs = breadcrumbs.toList();
        this.extraInfo = extraInfo;
        this.deviceInfo = deviceInfo;
        this.appState = appState;
    }

    /**
     * Null values (e.g. no game user id yet) are left out.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("message", message);
        obj.put("gameUserId", gameUserId);
        // severity, appInfo, deviceInfo and appState are dereferenced here and below, so each must
        // be non-null by the time toJSON runs.
        obj.put("severity", severity.name());
        obj.put("appInfo", appInfo.toJSON());
        // stackTrace and breadcrumbs both become JSON arrays through the same helper, and
        // extraInfo becomes a JSON object.
        obj.put("stackTrace", JSONUtils.listToJSONArray(stackTrace));
        obj.put("exceptionType", exceptionType);
        obj.put("breadcrumbs", JSONUtils.listToJSONArray(breadcrumbs));
        obj.put("extraInfo", JSONUtils.mapToJSONObject(extraInfo));
        obj.put("deviceInfo", deviceInfo.toJSON());
        obj.put("appState", appState.toJSON());
        return obj;
    }
}
