/*
 * Told whether the Nearby discovery started by setState(DISCOVERING) began or failed.
 */
package com.mivino.selfietrigger.connection.nearby.listener;

public interface NearbyDiscoveringListener {
    void onDiscoveryStarted();

    void onDiscoveryFailed();
}
