// Stand-in for AdColony's bidding-signals callback.
package com.adcolony.sdk;

public interface AdColonySignalsListener {
    void onSuccess(String signals);

    void onFailure();
}
