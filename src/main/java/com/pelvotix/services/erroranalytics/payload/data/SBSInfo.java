package com.pelvotix.services.erroranalytics.payload.data;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SBS ids of this device and user; the game may set them at any time after start.
 */
public class SBSInfo implements IJSONSerializable {
    /**
     * volatile so toJSON on another thread sees the latest set.
     */
    private volatile String deviceId;
    private volatile String userId;

    public SBSInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * An id not set yet is left out.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // The two ids are read separately, so a concurrent set can pair an old device id with a
        // new user id.
        obj.put("deviceId", deviceId);
        obj.put("userId", userId);
        return obj;
    }
}
