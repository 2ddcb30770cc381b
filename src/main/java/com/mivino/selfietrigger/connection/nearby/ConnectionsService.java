/*
 * Wraps one GoogleApiClient built with the Nearby Connections API and turns setState calls into
 * Nearby advertising, discovery and stop calls under the P2P_STAR strategy. Nearby's callbacks
 * move each endpoint through maps, from discovered or pending to established. The established map
 * is the recipient list for send and the sender lookup for received payloads. Events go to
 * whichever listener a screen last set, and the Nearby listeners are called without a null check,
 * so they must be set before the matching state or call begins. Byte payloads go straight to the
 * data listener; file and stream payloads wait until their transfer succeeds.
 */
package com.mivino.selfietrigger.connection.nearby;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.mivino.selfietrigger.connection.nearby.listener.GoogleApiClientListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyAdvertisingListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyConnectionListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyDataListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyDiscoveringListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyEndpointListener;
import com.mivino.selfietrigger.utilities.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The app's one Nearby Connections client: advertises or discovers under Constants.SERVICE_ID as
 * its state asks, keeps the found, pending and connected endpoints and reports them, and payloads,
 * to the listeners that the screen in front set.
 */
public class ConnectionsService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Advertising and discovery share this value, because the two sides must use the same strategy
     * to find each other.
     */
    private static final Strategy STRATEGY = Strategy.P2P_STAR;
    /**
     * Set only by init; getInstance returns null before init runs.
     */
    private static ConnectionsService sInstance;

    private final GoogleApiClient mGoogleApiClient;
    /**
     * The name this device advertises and requests connections with, so two devices of the same
     * model show the same name.
     */
    private final String mName = Build.MODEL;
    /**
     * Tracks what was last asked for, not what Nearby confirmed: setState sets it before the
     * Nearby result arrives, and only a failed start moves it back to UNKNOWN.
     */
    private ConnectionState mState = ConnectionState.UNKNOWN;

    /**
     * Keyed by endpoint id. Filled by onEndpointFound and emptied by onEndpointLost,
     * stopDiscovering and resetState.
     */
    private final Map<String, Endpoint> mDiscoveredEndpoints = new HashMap<>();
    /**
     * Holds an endpoint from onConnectionInitiated until onConnectionResult, which moves it to
     * mEstablishedConnections on success.
     */
    private final Map<String, Endpoint> mPendingConnections = new HashMap<>();
    /**
     * The connected endpoints: send addresses every key here, and the payload callbacks look up
     * the sender here.
     */
    private final Map<String, Endpoint> mEstablishedConnections = new HashMap<>();
    // File and stream payloads wait here, by payload id, until their transfer completes.
    private final Map<Long, Payload> mIncomingPayloads = new HashMap<>();

    /**
     * One plain field per kind of listener; each setter replaces whatever listener was set before.
     */
    private NearbyAdvertisingListener mNearbyAdvertisingListener;
    private NearbyDiscoveringListener mNearbyDiscoveringListener;
    private NearbyEndpointListener mNearbyEndpointListener;
    private NearbyConnectionListener mNearbyConnectionListener;
    private NearbyDataListener mNearbyDataListener;
    private GoogleApiClientListener mGoogleApiClientListener;

    private ConnectionsService(Context context) {
        // Building does not connect the client, and connect is not called anywhere in this class.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Nearby.CONNECTIONS_API)
                .build();
        mGoogleApiClient.registerConnectionCallbacks(this);
        mGoogleApiClient.registerConnectionFailedListener(this);
    }

    /**
     * Called once from the Application, so the client exists before any screen starts.
     */
    public static void init(Context context) {
        // Each call replaces the instance with a new client, dropping any endpoints and state held
        // by the earlier one.
        sInstance = new ConnectionsService(context);
    }

    public static ConnectionsService getInstance() {
        return sInstance;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setNearbyAdvertisingListener(NearbyAdvertisingListener listener) {
        mNearbyAdvertisingListener = listener;
    }

    public void setNearbyDiscoveringListener(NearbyDiscoveringListener listener) {
        mNearbyDiscoveringListener = listener;
    }

    public void setNearbyEndpointListener(NearbyEndpointListener listener) {
        mNearbyEndpointListener = listener;
    }

    public void setNearbyConnectionListener(NearbyConnectionListener listener) {
        mNearbyConnectionListener = listener;
    }

    public void setNearbyDataListener(NearbyDataListener listener) {
        mNearbyDataListener = listener;
    }

    public void setGoogleApiClientListener(GoogleApiClientListener listener) {
        mGoogleApiClientListener = listener;
    }

    public ConnectionState getState() {
        return mState;
    }

    /**
     * Moves to the new state: ADVERTISING and DISCOVERING start their own and stop the other,
     * CONNECTED stops both, UNKNOWN drops everything. Setting the current state does nothing.
     */
    public void setState(ConnectionState state) {
        if (mState == state) {
            return;
        }
        // The state changes before the Nearby calls, so getState reports the new state even while
        // a start is still pending.
        mState = state;
        switch (state) {
            case ADVERTISING:
                // stopDiscovering also clears the discovered endpoints, so switching to
                // advertising forgets them.
                stopDiscovering();
                startAdvertising();
                break;
            case DISCOVERING:
                Nearby.Connections.stopAdvertising(mGoogleApiClient);
                startDiscovering();
                break;
            case CONNECTED:
                stopDiscovering();
                Nearby.Connections.stopAdvertising(mGoogleApiClient);
                break;
            case UNKNOWN:
                // Disconnects every endpoint on the Nearby side; resetState then empties the local
                // maps and sets UNKNOWN.
                Nearby.Connections.stopAllEndpoints(mGoogleApiClient);
                resetState();
                break;
        }
    }

    /**
     * Forgets every endpoint and goes back to UNKNOWN without calling Nearby, e.g. once the client
     * is suspended.
     */
    public void resetState() {
        mDiscoveredEndpoints.clear();
        mPendingConnections.clear();
        mEstablishedConnections.clear();
        mIncomingPayloads.clear();
        mState = ConnectionState.UNKNOWN;
    }

    private void startAdvertising() {
        // Uses mConnectionLifecycleCallback, so requests from discoverers arrive at the same
        // callback as this device's own outgoing requests.
        Nearby.Connections.startAdvertising(mGoogleApiClient, mName, Constants.SERVICE_ID,
                mConnectionLifecycleCallback, new AdvertisingOptions(STRATEGY))
                .setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        if (result.getStatus().isSuccess()) {
                            // There is no null check, so a screen that sets ADVERTISING must have
                            // set mNearbyAdvertisingListener first.
                            mNearbyAdvertisingListener.onAdvertisingStarted();
                        } else {
                            // Back to UNKNOWN so that asking again starts over.
                            mState = ConnectionState.UNKNOWN;
                            mNearbyAdvertisingListener.onAdvertisingFailed();
                        }
                    }
                });
    }

    private void startDiscovering() {
        Nearby.Connections.startDiscovery(mGoogleApiClient, Constants.SERVICE_ID,
                mEndpointDiscoveryCallback, new DiscoveryOptions(STRATEGY))
                .setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        if (result.getStatus().isSuccess()) {
                            mNearbyDiscoveringListener.onDiscoveryStarted();
                        } else {
                            // Like a failed advertising start, this returns to UNKNOWN so that a
                            // later setState(DISCOVERING) is not ignored as a repeat.
                            mState = ConnectionState.UNKNOWN;
                            mNearbyDiscoveringListener.onDiscoveryFailed();
                        }
                    }
                });
    }

    private void stopDiscovering() {
        Nearby.Connections.stopDiscovery(mGoogleApiClient);
        // Because of this clear, getDiscoveredEndpoints is empty after any state other than
        // DISCOVERING is set.
        mDiscoveredEndpoints.clear();
    }

    public void connectToEndpoint(final Endpoint endpoint) {
        // The endpoint enters mPendingConnections through onConnectionInitiated on the shared
        // lifecycle callback, not here.
        Nearby.Connections.requestConnection(mGoogleApiClient, mName, endpoint.getId(),
                mConnectionLifecycleCallback)
                .setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        // Only a failed request is reported here; a successful connection is
                        // reported later through onConnectionResult.
                        if (!result.getStatus().isSuccess()) {
                            mNearbyConnectionListener.onConnectionFailed(endpoint);
                        }
                    }
                });
    }

    public void acceptConnection(Endpoint endpoint) {
        // Both sides must accept. After the connection completes, mPayloadCallback receives
        // whatever this endpoint sends.
        Nearby.Connections.acceptConnection(mGoogleApiClient, endpoint.getId(), mPayloadCallback);
    }

    /**
     * Sends the payload to every connected endpoint.
     */
    public void send(Payload payload) {
        // sendPayload takes a List of ids, so the key set is copied; the copy fixes the recipients
        // at the moment of the call.
        Nearby.Connections.sendPayload(mGoogleApiClient,
                new ArrayList<>(mEstablishedConnections.keySet()), payload);
    }

    public Collection<Endpoint> getDiscoveredEndpoints() {
        // This is a live view of the map's values, not a copy, so it changes as endpoints are
        // found and lost.
        return mDiscoveredEndpoints.values();
    }

    public Collection<Endpoint> getConnectedEndpoints() {
        return mEstablishedConnections.values();
    }

    /**
     * The collection must not be empty, because nextInt(0) throws. With three elements, nextInt(3)
     * yields 0, 1 or 2, which indexes the copied list.
     */
    public static <T> T pickRandomElem(Collection<T> collection) {
        return new ArrayList<>(collection).get(new Random().nextInt(collection.size()));
    }

    // -------------------------------------
    // Nearby callbacks
    // -------------------------------------

    private final EndpointDiscoveryCallback mEndpointDiscoveryCallback =
            new EndpointDiscoveryCallback() {
                @Override
                public void onEndpointFound(String endpointId, DiscoveredEndpointInfo info) {
                    // A rediscovered id replaces the earlier entry, and the listener is told about
                    // it again.
                    Endpoint endpoint = new Endpoint(endpointId, info.getEndpointName());
                    mDiscoveredEndpoints.put(endpointId, endpoint);
                    mNearbyEndpointListener.onEndpointDiscovered(endpoint);
                }

                @Override
                public void onEndpointLost(String endpointId) {
                    mDiscoveredEndpoints.remove(endpointId);
                }
            };

    private final ConnectionLifecycleCallback mConnectionLifecycleCallback =
            new ConnectionLifecycleCallback() {
                @Override
                public void onConnectionInitiated(String endpointId, ConnectionInfo info) {
                    // Runs on both sides of a connection, for the requester and for the
                    // advertiser, so both hold the endpoint as pending.
                    Endpoint endpoint = new Endpoint(endpointId, info.getEndpointName());
                    mPendingConnections.put(endpointId, endpoint);
                    // Nothing here accepts the connection; the listener receives the
                    // ConnectionInfo and accepts by calling acceptConnection.
                    mNearbyConnectionListener.onConnectionInitiated(endpoint, info);
                }

                @Override
                public void onConnectionResult(String endpointId, ConnectionResolution result) {
                    // remove ends the pending stage and yields the Endpoint; for an id that was
                    // not pending it yields null, which then goes on to the map or the listener.
                    Endpoint endpoint = mPendingConnections.remove(endpointId);
                    if (result.getStatus().isSuccess()) {
                        mEstablishedConnections.put(endpointId, endpoint);
                        mNearbyEndpointListener.onEndpointConnected(endpoint);
                    } else {
                        mNearbyConnectionListener.onConnectionFailed(endpoint);
                    }
                }

                @Override
                public void onDisconnected(String endpointId) {
                    // The listener gets the removed endpoint, or null if the id was not connected.
                    mNearbyEndpointListener.onEndpointDisconnected(
                            mEstablishedConnections.remove(endpointId));
                }
            };

    private final PayloadCallback mPayloadCallback = new PayloadCallback() {
        @Override
        public void onPayloadReceived(String endpointId, Payload payload) {
            // A BYTES payload arrives whole in this call, so it is handed over at once.
            if (payload.getType() == Payload.Type.BYTES) {
                mNearbyDataListener.onReceive(mEstablishedConnections.get(endpointId), payload);
            } else {
                mIncomingPayloads.put(payload.getId(), payload);
            }
        }

        @Override
        public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
            // Ignored here: updates that are not SUCCESS, such as progress and failure, and
            // updates for payloads not waiting in the map, such as delivered BYTES payloads or
            // ones this side sent.
            if (update.getStatus() != PayloadTransferUpdate.Status.SUCCESS
                    || !mIncomingPayloads.containsKey(update.getPayloadId())) {
                return;
            }
            Payload payload = mIncomingPayloads.remove(update.getPayloadId());
            Endpoint endpoint = mEstablishedConnections.get(endpointId);
            // Anything that is not FILE is treated as a stream, since BYTES payloads never enter
            // the map.
            if (payload.getType() == Payload.Type.FILE) {
                mNearbyDataListener.onCompleteFileReceived(endpoint, payload.asFile().asJavaFile());
            } else {
                mNearbyDataListener.onCompleteStreamReceived(endpoint,
                        payload.asStream().asInputStream());
            }
        }
    };

    // -------------------------------------
    // GoogleApiClient Callbacks
    // -------------------------------------

    @Override
    public void onConnected(Bundle bundle) {
        // Unlike the Nearby listeners this one is null-checked, so the client may connect before
        // any screen has set it.
        if (mGoogleApiClientListener != null) {
            mGoogleApiClientListener.onConnected();
        }
    }

    /**
     * A suspension leaves the state and maps as they were; resetState is not called here.
     */
    @Override
    public void onConnectionSuspended(int reason) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mGoogleApiClientListener != null) {
            mGoogleApiClientListener.onConnectionFailed();
        }
    }

    /**
     * An id and a display name. equals is not overridden, so two Endpoints with the same id are
     * distinct objects.
     */
    public static class Endpoint {
        private final String mId;
        private final String mName;

        Endpoint(String id, String name) {
            mId = id;
            mName = name;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }
}
