package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.List;
import java.util.Map;

/**
 * One waterfall of an ad type: the source ids of each section, in order, for the placements it
 * names (all placements when it names none). groupId tells the waterfalls apart in events.
 */
public class WaterfallRule implements Proguard.Keep {
    String groupId;
    List<String> placements;
    /**
     * No sections gives an empty waterfall; ids without a source are dropped by WaterfallResolver.
     */
    Map<WaterfallSection, List<String>> sections;
}
