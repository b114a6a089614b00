package com.melravo.sdk.providers.unity;

/**
 * The Unity Ads placement id of an ad unit id: the instructions give it as it is.
 */
class UnityPlacementResolver {

    static String resolve(String adUnitId) {
        // The ad unit id comes back unchanged; null gives null.
        return adUnitId;
    }
}
