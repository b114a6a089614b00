/*
 * Holds one stack frame as file, method and line number so ErrorHandler can pass a trace to the
 * notifier and it can be written as JSON; equals and hashCode compare all three fields, so equal
 * frames hash alike.
 */
package com.pelvotix.services.erroranalytics.globalerrorhandling;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EAStackTraceElement implements IJSONSerializable {
    private String file;
    private String method;
    private int lineNumber;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EAStackTraceElement)) return false;

        EAStackTraceElement that = (EAStackTraceElement) o;

        if (lineNumber != that.lineNumber) return false;
        // The file is null when the frame has no source information.
        if (file != null ? !file.equals(that.file) : that.file != null) return false;
        // Requires a non-null method; ErrorHandler builds it as the class name, a dot and the
        // method name.
        return method.equals(that.method);

    }

    @Override
    public int hashCode() {
        int result = file != null ? file.hashCode() : 0;
        result = 31 * result + method.hashCode();
        result = 31 * result + lineNumber;
        return result;
    }

    public EAStackTraceElement(String file, String method, int lineNumber) {
        this.file = file;
        this.method = method;
        this.lineNumber = lineNumber;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // org.json drops a key that is put with a null value, so a frame without a file has no
        // file key.
        obj.put("file", this.file);
        obj.put("method", this.method);
        obj.put("lineNumber", this.lineNumber);

        return obj;
    }
}
