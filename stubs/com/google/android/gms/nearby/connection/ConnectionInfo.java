/* Stand-in for Nearby's ConnectionInfo: the other side's name and who asked. */
package com.google.android.gms.nearby.connection;

public class ConnectionInfo {
    private final String mEndpointName;
    private final boolean mIncoming;

    ConnectionInfo(String endpointName, boolean incoming) {
        mEndpointName = endpointName;
        mIncoming = incoming;
    }

    public String getEndpointName() {
        return mEndpointName;
    }

    public boolean isIncomingConnection() {
        return mIncoming;
    }
}
