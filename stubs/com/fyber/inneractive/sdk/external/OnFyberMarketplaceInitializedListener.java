// Stand-in for Fyber Marketplace's start callback.
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    void onFyberMarketplaceInitialized(FyberInitStatus status);

    enum FyberInitStatus {
        SUCCESSFULLY,
        FAILED
    }
}
