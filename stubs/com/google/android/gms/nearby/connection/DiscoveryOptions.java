/* Stand-in for Nearby's DiscoveryOptions; the strategy changes nothing in one process. */
package com.google.android.gms.nearby.connection;

public class DiscoveryOptions {
    public DiscoveryOptions(Strategy strategy) {
    }
}
