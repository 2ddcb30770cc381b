/*
 * Told whether the Nearby advertising started by setState(ADVERTISING) began or failed.
 */
package com.mivino.selfietrigger.connection.nearby.listener;

public interface NearbyAdvertisingListener {
    void onAdvertisingStarted();

    void onAdvertisingFailed();
}
