/*
 * Hook that takes a unit id and a state name for debug logging.
 */
package com.melravo.sdk.mediation;

public interface AdsStateDebugger {
    void log(String unitId, String stateName);
}
