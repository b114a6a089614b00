/*
 * Picks the waterfall of the ad type: REWARDED_VIDEO uses the rewarded instructions and every
 * other type uses the interstitial ones. The rules are tried in order, and the first match wins,
 * so a rule that names no placements shadows every rule after it. The matching rule's source ids
 * are replaced by their WaterfallSource objects, and its groupId is returned with them.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a placement's waterfall from the first rule of its ad type that names the placement or
 * names none; ids with no source are dropped.
 */
public class WaterfallResolver {
    private final MediationInstructions instructions;

    public WaterfallResolver(MediationInstructions instructions) {
        this.instructions = instructions;
    }

    public Result resolve(String placementName, WaterfallContext context, AdType adType) {
        WaterfallInstructions waterfall = adType == AdType.REWARDED_VIDEO ? instructions.getRewarded() : instructions.getInterstitial();
        for (WaterfallRule rule : waterfall.getRules()) {
            // A rule with null or empty placements matches any placement. For example, a rule
            // naming only "menu" is skipped for "level".
            if (rule.placements != null && !rule.placements.isEmpty() && !rule.placements.contains(placementName)) {
                continue;
            }
            // Null sections give an empty map. A section whose ids are all unknown is still
            // present, with an empty list.
            Map<WaterfallSection, List<WaterfallSource>> sections = new HashMap<>(3);
            if (rule.sections != null) {
                for (Map.Entry<WaterfallSection, List<String>> entry : rule.sections.entrySet()) {
                    List<WaterfallSource> sources = new ArrayList<>();
                    for (String id : entry.getValue()) {
                        WaterfallSource source = waterfall.getSources().get(id);
                        if (source != null) {
                            sources.add(source);
                        }
                    }
                    sections.put(entry.getKey(), sources);
                }
            }
            return new Result(sections, rule.groupId);
        }
        // Thrown when no rule matches, so the instructions must cover every placement that is
        // requested.
        throw new IllegalStateException("no waterfall rule for placement " + placementName + " " + adType);
    }

    public static class Result {
        final Map<WaterfallSection, List<WaterfallSource>> sections;
        final String groupId;

        Result(Map<WaterfallSection, List<WaterfallSource>> sections, String groupId) {
            this.sections = sections;
            this.groupId = groupId;
        }
    }
}
