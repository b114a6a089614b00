/*
 * Builds the JSON object for one error report, with the event under the key event and the SBS ids
 * under the key sbsInfo.
 */
package com.pelvotix.services.erroranalytics.payload;

import com.pelvotix.services.erroranalytics.payload.data.Event;
import com.pelvotix.services.erroranalytics.payload.data.SBSInfo;
import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body posted to the error endpoint: the event and the SBS ids.
 */
public class ErrorPayload implements IJSONSerializable {
    private final Event event;
    private final SBSInfo sbsInfo;

    public ErrorPayload(Event event, SBSInfo sbsInfo) {
        this.event = event;
        this.sbsInfo = sbsInfo;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // Each part serializes itself, and a JSONException from either one goes on to the caller.
        obj.put("event", event.toJSON());
        obj.put("sbsInfo", sbsInfo.toJSON());
        return obj;
    }
}
