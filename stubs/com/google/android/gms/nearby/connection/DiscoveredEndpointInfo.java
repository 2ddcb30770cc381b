/* Stand-in for Nearby's DiscoveredEndpointInfo: the name an advertiser gave. */
package com.google.android.gms.nearby.connection;

public class DiscoveredEndpointInfo {
    private final String mEndpointName;

    DiscoveredEndpointInfo(String endpointName) {
        mEndpointName = endpointName;
    }

    public String getEndpointName() {
        return mEndpointName;
    }
}
