/* Stand-in for Nearby's ConnectionResolution: how a connection request ended. */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

public class ConnectionResolution {
    private final Status mStatus;

    ConnectionResolution(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
