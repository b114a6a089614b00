package com.pelvotix.tracking;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An app set id and its scope, as sent to Unity.
 */
public class AppSetIdData {
    private final String id;
    private final int scope;

    public AppSetIdData(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    /** The message for Unity: {"id":"...","scope":n}. */
    public String asStringMessage() {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", id);
        message.put("scope", scope);
        return new JSONObject(message).toString();
    }

    @Override
    public String toString() {
        // Prefixes the class name, e.g. AppSetIdData{"id":"x","scope":1}.
        return "AppSetIdData" + asStringMessage();
    }
}
