/*
 * Sends one event through EventsReporter whose data starts with the network context and the
 * network's short id. For example, logEvent("x", "k", 1) sends "c", the context id, "an", the
 * network id, "k" and 1, as one flat array.
 */
package com.melravo.sdk.providers.common;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.EventsReporter;
import com.melravo.sdk.mediation.EventsSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A network's own events: context "N", the network's short id as "an", then the given pairs.
 */
public class AnalyticsLogger {
    private final AdNetworkType network;

    public AnalyticsLogger(AdNetworkType network) {
        this.network = network;
    }

    public void logEvent(String eventName, Object... keyValuePairs) {
        List<Object> data = new ArrayList<>();
        Collections.addAll(data, "c", EventsSender.EventContext.AD_NETWORK.getShortId(), "an", network.getShortId());
        // The caller's pairs come after the fixed ones and are not checked for an even count.
        Collections.addAll(data, keyValuePairs);
        EventsReporter.getInstance().sendEvent(new EventsSender.EventData(eventName, data.toArray()));
    }
}
