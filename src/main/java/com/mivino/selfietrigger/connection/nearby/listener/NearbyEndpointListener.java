/*
 * Follows endpoints found during discovery and connections that complete or drop; a disconnect may
 * pass a null endpoint.
 */
package com.mivino.selfietrigger.connection.nearby.listener;

import com.mivino.selfietrigger.connection.nearby.ConnectionsService.Endpoint;

public interface NearbyEndpointListener {
    void onEndpointDiscovered(Endpoint endpoint);

    void onEndpointConnected(Endpoint endpoint);

    void onEndpointDisconnected(Endpoint endpoint);
}
