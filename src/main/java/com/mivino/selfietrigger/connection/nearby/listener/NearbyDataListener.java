/*
 * Receives payloads from connected endpoints: BYTES at once through onReceive, and files and
 * streams, already unwrapped, only after their transfer succeeds.
 */
package com.mivino.selfietrigger.connection.nearby.listener;

import com.mivino.selfietrigger.connection.nearby.ConnectionsService.Endpoint;
import com.google.android.gms.nearby.connection.Payload;

import java.io.File;
import java.io.InputStream;

public interface NearbyDataListener {
    void onReceive(Endpoint endpoint, Payload payload);

    void onCompleteFileReceived(Endpoint endpoint, File file);

    void onCompleteStreamReceived(Endpoint endpoint, InputStream inputStream);
}
