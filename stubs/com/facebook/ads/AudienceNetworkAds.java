// Stand-in for Meta Audience Network's entry point; also holds the placements a test makes go
// unfilled or fail to show.
package com.facebook.ads;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudienceNetworkAds {
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public static final Set<String> failShow = ConcurrentHashMap.newKeySet();
    static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
