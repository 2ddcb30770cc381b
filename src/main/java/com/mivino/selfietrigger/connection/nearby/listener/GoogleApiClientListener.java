/*
 * Told by ConnectionsService when its GoogleApiClient connects or fails to connect.
 */
package com.mivino.selfietrigger.connection.nearby.listener;

public interface GoogleApiClientListener {
    void onConnected();

    void onConnectionFailed();
}
