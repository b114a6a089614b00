/*
 * Holds one waterfall's sources, keyed by string, and its ordered rules. The no-argument
 * constructor starts both empty; the two-argument constructor stores the given collections as
 * passed, and the getters return them directly.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallInstructions implements Proguard.Keep {

    private Map<String, WaterfallSource> sources = new HashMap<>();
    private List<WaterfallRule> rules = new ArrayList<>();

    public WaterfallInstructions() {
    }

    public WaterfallInstructions(Map<String, WaterfallSource> sources, List<WaterfallRule> rules) {
        this.sources = sources;
        this.rules = rules;
    }

    public List<WaterfallRule> getRules() {
        return rules;
    }

    public Map<String, WaterfallSource> getSources() {
        return sources;
    }
}
