package com.pelvotix.services.erroranalytics.payload.serialization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a payload that writes itself as a JSON object.
 */
public interface IJSONSerializable {
    /**
     * A JSONException here passes up to whoever builds the payload.
     */
    JSONObject toJSON() throws JSONException;
}
