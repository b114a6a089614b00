/*
 * Checks that Analytics.TrackEvent passes the scripts' event map unchanged to UnityEventTracker,
 * whose received list is cleared first so that only this call counts.
 */
package com.welberix;

import static org.junit.Assert.assertEquals;

import com.welberix.recordlib_android.event_tracking.UnityEventTracker;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTest {

    @Test
    public void scriptsEventReachesTheRecordingLibrary() {
        UnityEventTracker.received.clear();
        // The map is copied into a HashMap because TrackEvent takes that type, as the reflective
        // lookup in ScriptsExample also shows.
        Analytics.TrackEvent(new HashMap<>(Map.of("event", "scene_completed", "stars", "3")));
        assertEquals(List.of(Map.of("event", "scene_completed", "stars", "3")), UnityEventTracker.received);
    }
}
