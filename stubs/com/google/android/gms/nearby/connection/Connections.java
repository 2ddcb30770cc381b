/*
 * Stand-in for Nearby Connections, which needs the Play services app. It carries advertising,
 * discovery, connection requests, acceptance and payloads between the GoogleApiClients of this
 * process, each one a phone with an endpoint id of its own. Every callback and result goes
 * through the main looper, as the real service answers asynchronously on the main thread. Calls
 * on a client that is not connected throw IllegalStateException.
 */
package com.google.android.gms.nearby.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Connections {
    private static final Status OK = new Status(0);
    private static final Status ERROR = new Status(13);
    private static final Map<GoogleApiClient, Node> sNodes = new HashMap<>();
    private static int sLastId;

    /** One client: its endpoint id, what it advertises or discovers, and its links to peers. */
    private static class Node {
        final String mId = "endpoint" + ++sLastId;
        String mName;
        String mAdvertising;
        ConnectionLifecycleCallback mAdvertisingCallback;
        String mDiscovering;
        EndpointDiscoveryCallback mDiscoveryCallback;
        // Peers asked or asking for a connection, with this side's callback for each; the payload
        // callback is added once this side accepts, and both sides accepting connects them.
        final Map<String, ConnectionLifecycleCallback> mLifecycles = new HashMap<>();
        final Map<String, PayloadCallback> mAccepted = new HashMap<>();
    }

    private static Node node(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        Node node = sNodes.get(client);
        if (node == null) {
            node = new Node();
            sNodes.put(client, node);
        }
        return node;
    }

    private static Node find(String endpointId) {
        for (Node node : sNodes.values()) {
            if (node.mId.equals(endpointId)) {
                return node;
            }
        }
        return null;
    }

    private static boolean connected(Node a, Node b) {
        return a.mAccepted.containsKey(b.mId) && b.mAccepted.containsKey(a.mId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void found(Node discoverer, Node advertiser) {
        EndpointDiscoveryCallback callback = discoverer.mDiscoveryCallback;
        DiscoveredEndpointInfo info = new DiscoveredEndpointInfo(advertiser.mName);
        post(() -> callback.onEndpointFound(advertiser.mId, info));
    }

    /** Tells a's side how its request with b ended; a failed one is forgotten. */
    private static void result(Node a, Node b, Status status) {
        ConnectionLifecycleCallback callback = a.mLifecycles.get(b.mId);
        if (!status.isSuccess()) {
            a.mLifecycles.remove(b.mId);
            a.mAccepted.remove(b.mId);
        }
        post(() -> callback.onConnectionResult(b.mId, new ConnectionResolution(status)));
    }

    public PendingResult<Status> startAdvertising(GoogleApiClient client, String name,
            String serviceId, ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        Node me = node(client);
        if (me.mAdvertising != null) {
            return new PendingResult<>(ERROR);
        }
        me.mName = name;
        me.mAdvertising = serviceId;
        me.mAdvertisingCallback = callback;
        for (Node node : sNodes.values()) {
            if (node != me && serviceId.equals(node.mDiscovering)) {
                found(node, me);
            }
        }
        return new PendingResult<>(OK);
    }

    public PendingResult<Status> startDiscovery(GoogleApiClient client, String serviceId,
            EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        Node me = node(client);
        if (me.mDiscovering != null) {
            return new PendingResult<>(ERROR);
        }
        me.mDiscovering = serviceId;
        me.mDiscoveryCallback = callback;
        for (Node node : sNodes.values()) {
            if (node != me && serviceId.equals(node.mAdvertising)) {
                found(me, node);
            }
        }
        return new PendingResult<>(OK);
    }

    /** Discoverers of this client lose it. */
    public void stopAdvertising(GoogleApiClient client) {
        Node me = node(client);
        for (Node node : sNodes.values()) {
            if (node != me && me.mAdvertising != null && me.mAdvertising.equals(node.mDiscovering)) {
                EndpointDiscoveryCallback callback = node.mDiscoveryCallback;
                post(() -> callback.onEndpointLost(me.mId));
            }
        }
        me.mAdvertising = null;
    }

    public void stopDiscovery(GoogleApiClient client) {
        node(client).mDiscovering = null;
    }

    /** Only an advertising endpoint takes requests; both sides are then told of the request. */
    public PendingResult<Status> requestConnection(GoogleApiClient client, String name,
            String endpointId, ConnectionLifecycleCallback callback) {
        Node me = node(client);
        Node peer = find(endpointId);
        if (peer == null || peer.mAdvertising == null) {
            return new PendingResult<>(ERROR);
        }
        ConnectionLifecycleCallback peerCallback = peer.mAdvertisingCallback;
        String peerName = peer.mName;
        me.mLifecycles.put(peer.mId, callback);
        peer.mLifecycles.put(me.mId, peerCallback);
        post(() -> {
            callback.onConnectionInitiated(peer.mId, new ConnectionInfo(peerName, false));
            peerCallback.onConnectionInitiated(me.mId, new ConnectionInfo(name, true));
        });
        return new PendingResult<>(OK);
    }

    public PendingResult<Status> acceptConnection(GoogleApiClient client, String endpointId,
            PayloadCallback payloadCallback) {
        Node me = node(client);
        Node peer = find(endpointId);
        if (peer == null || !me.mLifecycles.containsKey(endpointId)) {
            return new PendingResult<>(ERROR);
        }
        me.mAccepted.put(endpointId, payloadCallback);
        if (connected(me, peer)) {
            result(me, peer, OK);
            result(peer, me, OK);
        }
        return new PendingResult<>(OK);
    }

    public PendingResult<Status> rejectConnection(GoogleApiClient client, String endpointId) {
        Node me = node(client);
        Node peer = find(endpointId);
        if (peer == null || !me.mLifecycles.containsKey(endpointId)) {
            return new PendingResult<>(ERROR);
        }
        result(me, peer, ERROR);
        result(peer, me, ERROR);
        return new PendingResult<>(OK);
    }

    /** Each connected peer named gets the payload, then its transfer's success. */
    public PendingResult<Status> sendPayload(GoogleApiClient client, List<String> endpointIds,
            Payload payload) {
        Node me = node(client);
        Status status = OK;
        for (String endpointId : endpointIds) {
            Node peer = find(endpointId);
            if (peer == null || !connected(me, peer)) {
                status = ERROR;
                continue;
            }
            PayloadCallback callback = peer.mAccepted.get(me.mId);
            try {
                Payload received = payload.copyForReceiver();
                post(() -> {
                    callback.onPayloadReceived(me.mId, received);
                    callback.onPayloadTransferUpdate(me.mId, new PayloadTransferUpdate(
                            received.getId(), PayloadTransferUpdate.Status.SUCCESS));
                });
            } catch (IOException e) {
                status = ERROR;
            }
        }
        return new PendingResult<>(status);
    }

    /** A connected peer is told onDisconnected; one still asking gets a failed result. */
    public void disconnectFromEndpoint(GoogleApiClient client, String endpointId) {
        Node me = node(client);
        Node peer = find(endpointId);
        if (peer == null) {
            return;
        }
        if (connected(me, peer)) {
            ConnectionLifecycleCallback callback = peer.mLifecycles.remove(me.mId);
            peer.mAccepted.remove(me.mId);
            post(() -> callback.onDisconnected(me.mId));
        } else if (peer.mLifecycles.containsKey(me.mId)) {
            result(peer, me, ERROR);
        }
        me.mLifecycles.remove(endpointId);
        me.mAccepted.remove(endpointId);
    }

    /** Disconnects from every peer and stops advertising and discovery. */
    public void stopAllEndpoints(GoogleApiClient client) {
        for (String endpointId : new ArrayList<>(node(client).mLifecycles.keySet())) {
            disconnectFromEndpoint(client, endpointId);
        }
        stopAdvertising(client);
        sNodes.remove(client);
    }
}
