// Stand-in for a Fyber Marketplace unit controller and its display error.
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {

    class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
