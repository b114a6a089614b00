// Stand-in for a Fyber Marketplace ad spot: one controller, one request listener.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdSpot {
    void addUnitController(InneractiveUnitController controller);

    void setRequestListener(RequestListener listener);

    void requestAd(InneractiveAdRequest request);

    InneractiveUnitController getSelectedUnitController();

    boolean isReady();

    interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }
}
