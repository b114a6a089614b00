package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * The three parts of a waterfall, in load order; only MIDDLE (price and auction units) is
 * re-sorted by rpm.
 */
public enum WaterfallSection implements Proguard.Keep {
    /**
     * These are the keys of WaterfallRule.sections and WaterfallResolver.Result.
     */
    TOP,
    MIDDLE,
    BOTTOM
}
