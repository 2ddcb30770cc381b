/*
 * Stand-in for Play services' GoogleApiClient, which needs the Play services app. Connecting
 * always succeeds at once; onConnected reaches every registered callback through the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.nearby.Nearby;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleApiClient {
    private final Set<ConnectionCallbacks> mConnectionCallbacks = new LinkedHashSet<>();
    private boolean mConnected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        // Nearby Connections is the only API here.
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void connect() {
        mConnected = true;
        for (final ConnectionCallbacks callbacks : mConnectionCallbacks) {
            new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null));
        }
    }

    /** Drops this client's advertising, discovery and connections, as its peers are told. */
    public void disconnect() {
        if (mConnected) {
            Nearby.Connections.stopAllEndpoints(this);
        }
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        mConnectionCallbacks.add(callbacks);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mConnectionCallbacks.remove(callbacks);
    }

    // Connecting never fails here, so the listener is never called or kept.
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
    }
}
