/* Stand-in for Nearby's AdvertisingOptions; the strategy changes nothing in one process. */
package com.google.android.gms.nearby.connection;

public class AdvertisingOptions {
    public AdvertisingOptions(Strategy strategy) {
    }
}
