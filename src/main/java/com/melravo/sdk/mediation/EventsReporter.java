package com.melravo.sdk.mediation;

import com.google.gson.Gson;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.common.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends events, each one POST of a JSON object, to the instructions' events URL, off the
 * caller's thread. The event's data is joined by the app key, the user id and the custom values
 * set through Pam. Events without an events URL are only logged.
 */
public class EventsReporter implements EventsSender {
    private static final EventsReporter instance = new EventsReporter();
    private static final Gson gson = new Gson();

    public static EventsReporter getInstance() {
        return instance;
    }

    @Override
    public void reportEvent(String en, String pn, String ex) {
        // The placement and extra go under the keys "pn" and "ex".
        sendEvent(new EventData(en, "pn", pn, "ex", ex));
    }

    @Override
    public void sendEvent(EventData eventData) {
        // A copy, so the caller's event data is left unchanged.
        final Map<String, Object> body = new HashMap<>(eventData.data);
        body.put("appKey", Pam.getAppKey());
        body.put("userId", Pam.getExternalUserId());
        // Custom values go in last and overwrite keys of the same name, appKey and userId
        // included.
        body.putAll(Pam.getCustomValues());
        Logger.debug("event: " + eventData);
        // App key, user id and custom values are read now on the caller's thread. The events URL
        // is read only when the task runs.
        ThreadUtils.execute(() -> post(body));
    }

    private void post(Map<String, Object> body) {
        MediationInstructions instructions = InstructionsProvider.getInstance().getCachedInstructions();
        String url = instructions == null ? null : instructions.getEventsUrl();
        // Without cached instructions or an events URL, the event is dropped.
        if (url == null) {
            return;
        }
        try {
            NetworkUtils.postJson(url, gson.toJson(body));
        } catch (Exception e) {
            Logger.warn("event not sent: " + e);
        }
    }
}
