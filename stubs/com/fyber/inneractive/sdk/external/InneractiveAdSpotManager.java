// Stand-in for Fyber Marketplace's spot factory and its spots: a request fills (unless a test
// lists the spot in InneractiveAdManager.noFill) and readies the spot's controller.
package com.fyber.inneractive.sdk.external;

/**
 * Requests answer at once on the calling thread, before requestAd returns, unlike the SDK, whose
 * requests go over the network and answer later.
 */
public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();

    public static InneractiveAdSpotManager get() {
        return instance;
    }

    public InneractiveAdSpot createSpot() {
        return new Spot();
    }

    private static class Spot implements InneractiveAdSpot {
        private InneractiveFullscreenUnitController controller;
        private RequestListener listener;

        @Override
        public void addUnitController(InneractiveUnitController controller) {
            this.controller = (InneractiveFullscreenUnitController) controller;
            this.controller.spot = this;
        }

        @Override
        public void setRequestListener(RequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void requestAd(InneractiveAdRequest request) {
            if (InneractiveAdManager.noFill.contains(request.spotId)) {
                listener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            } else {
                controller.spotId = request.spotId;
                listener.onInneractiveSuccessfulAdRequest(this);
            }
        }

        @Override
        public InneractiveUnitController getSelectedUnitController() {
            return controller;
        }

        @Override
        public boolean isReady() {
            return controller != null && controller.spotId != null;
        }
    }
}
