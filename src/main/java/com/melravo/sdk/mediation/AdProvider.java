package com.melravo.sdk.mediation;

/**
 * One ad unit of one network: loads and shows through that network's SDK and reports through
 * its AdProviderCallback.
 */
public interface AdProvider {
    /**
     * Releases the network's ad.
     */
    void destroy();

    String getName();

    /**
     * @param adMarkup the winning bid's ad markup for auction units, else null
     */
    void load(android.content.Context context, String adMarkup);

    /**
     * Results of the show arrive through the provider's callback.
     */
    void showAd(android.content.Context context);
}
