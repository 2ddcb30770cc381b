/*
 * Gets each incoming or outgoing connection with its ConnectionInfo, so it can decide whether to
 * accept, and each failed connection.
 */
package com.mivino.selfietrigger.connection.nearby.listener;

import com.mivino.selfietrigger.connection.nearby.ConnectionsService.Endpoint;
import com.google.android.gms.nearby.connection.ConnectionInfo;

public interface NearbyConnectionListener {
    void onConnectionInitiated(Endpoint endpoint, ConnectionInfo connectionInfo);

    void onConnectionFailed(Endpoint endpoint);
}
