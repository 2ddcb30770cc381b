/*
 * Hosts the camera preview fragment and sets up a Nearby link to a second phone, then opens
 * FastCameraNearbyActivity when this phone is the camera or TriggerNearbyActivity when it is the
 * remote. In onStart it registers itself as every listener of the ConnectionsService instance and
 * connects its GoogleApiClient, then moves the service between states as client, endpoint,
 * advertising and discovery events arrive. The chosen role is kept as a string in selection. Over
 * a link, the phones can also agree on roles with plain text messages: one sends a request, and
 * the other answers CONNECTION_ACCEPTED or CONNECTION_REJECTED from a dialog.
 */
package com.mivino.selfietrigger.appcommon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.appclient.TriggerNearbyActivity;
import com.mivino.selfietrigger.appcommon.fragment.CameraFragment;
import com.mivino.selfietrigger.appserver.FastCameraNearbyActivity;
import com.mivino.selfietrigger.connection.nearby.ConnectionState;
import com.mivino.selfietrigger.connection.nearby.ConnectionsService;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyAdvertisingListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyConnectionListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyDataListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyDiscoveringListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyEndpointListener;
import com.mivino.selfietrigger.utilities.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.Payload;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MainCameraActivity extends AppCompatActivity implements NearbyEndpointListener,
        NearbyAdvertisingListener, NearbyConnectionListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, NearbyDiscoveringListener, NearbyDataListener {
    private static final String TAG = MainCameraActivity.class.getSimpleName();
    private Context mContext = this;
    /**
     * Counts failed connection attempts while discovering; it goes back to 0 when the activity
     * gives up.
     */
    private int retryCounter = 0;
    /**
     * Retries allowed before giving up. Failures 1 and 2 try again; the third makes retryCounter
     * 3, which exceeds 2 and stops the attempts.
     */
    private int numOfRetries = 2;

    // Connections related fields
    private ConnectionsService mConnectionsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_main_camera);

        // below code is to inject the cameraFragment
        CameraFragment cameraFragment = new CameraFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft  = fragmentManager.beginTransaction();
        ft.replace(R.id.camera_fragment, cameraFragment);
        ft.commit();
        // Created here, before any showProgress call. showProgress and hideProgress do nothing
        // while it is null.
        mProgressDialog = new ProgressDialog(this);

        // All connection work goes through this instance, but listeners are attached in onStart,
        // not here.
        mConnectionsService = ConnectionsService.getInstance();
    }

    /**
     * Records the camera role, so a later connected endpoint opens FastCameraNearbyActivity. The
     * progress dialog stays up until a connection or failure callback hides it.
     */
    public void startAdvertising() {
        mConnectionsService.setState(ConnectionState.ADVERTISING);
        showProgress("Waiting for remote...");
        selection = "Camera";
    }

    /**
     * Counterpart of startAdvertising for the remote role, which opens TriggerNearbyActivity once
     * an endpoint connects.
     */
    public void startDiscovering() {
        mConnectionsService.setState(ConnectionState.DISCOVERING);
        showProgress("Waiting for camera...");
        selection = "Trigger";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While this activity is started, every callback from the service is routed here.
        // connect() then reports back through onConnected or onConnectionFailed.
        mConnectionsService.setNearbyEndpointListener(this);
        mConnectionsService.setNearbyAdvertisingListener(this);
        mConnectionsService.setNearbyConnectionListener(this);
        mConnectionsService.setNearbyDataListener(this);
        mConnectionsService.setNearbyDiscoveringListener(this);
        mConnectionsService.getGoogleApiClient().registerConnectionCallbacks(this);
        mConnectionsService.getGoogleApiClient().registerConnectionFailedListener(this);
        mConnectionsService.getGoogleApiClient().connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The shared client lets go of this activity; onStart registers it again.
        mConnectionsService.getGoogleApiClient().unregisterConnectionCallbacks(this);
        mConnectionsService.getGoogleApiClient().unregisterConnectionFailedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog is not left attached to the window of a destroyed activity.
        mProgressDialog.dismiss();
    }

    // -------------------------------------
    // GoogleApiClient Callbacks
    // -------------------------------------

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.v(TAG, "onConnected");
        // A new client connection resets the service to UNKNOWN unless a link is already up. In
        // that case only the data listener is pointed back at this activity.
        if(!mConnectionsService.getState().equals(ConnectionState.CONNECTED)) {
            mConnectionsService.setState(ConnectionState.UNKNOWN);
        } else {
            mConnectionsService.setNearbyDataListener(this);
        }
    }

    @Override
    public void onConnectionSuspended(int reason) {
        Log.w(TAG, String.format("onConnectionSuspended(reason=%s)", reason));
        // When the client is suspended, the service's held state is dropped and it starts again
        // from UNKNOWN.
        mConnectionsService.resetState();
        mConnectionsService.setState(ConnectionState.UNKNOWN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mConnectionsService.setState(ConnectionState.UNKNOWN);
    }

    // -------------------------------------
    // NearbyEndpointListener Callbacks
    // -------------------------------------

    @Override
    public void onEndpointDiscovered(ConnectionsService.Endpoint endpoint) {
        // We found an advertiser!
        mConnectionsService.connectToEndpoint(endpoint);
    }

    /**
     * Runs once a Nearby link is up. The role in selection decides which activity to open.
     */
    @Override
    public void onEndpointConnected(ConnectionsService.Endpoint endpoint) {
        // Connected to the endpoint.
        mConnectionsService.setState(ConnectionState.CONNECTED);
        hideProgress();

        // The launch is posted to the UI thread. The progress dialog has already been hidden
        // above, even if selection matches neither role.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(selection.equals("Camera")) {
                    startActivity(new Intent(getApplicationContext(), FastCameraNearbyActivity.class));
                }
                if(selection.equals("Trigger")) {
                    startActivity(new Intent(getApplicationContext(), TriggerNearbyActivity.class));
                }
            }
        });
    }

    @Override
    public void onEndpointDisconnected(ConnectionsService.Endpoint endpoint) {
        Toast.makeText(this, "Disconnected from : " + endpoint.getName(), Toast.LENGTH_SHORT).show();

        // The state returns to ADVERTISING only when no endpoints remain, whichever role this
        // phone had.
        if (mConnectionsService.getConnectedEndpoints().isEmpty()) {
            mConnectionsService.setState(ConnectionState.ADVERTISING);
        }
    }

    // -------------------------------------
    // NearbyAdvertisingListener Callbacks
    // -------------------------------------

    @Override
    public void onAdvertisingStarted() {
    }
    @Override
    public void onAdvertisingFailed() {
        hideProgress();
    }

    @Override
    public void onConnectionInitiated(ConnectionsService.Endpoint endpoint, ConnectionInfo connectionInfo) {
        // Automatically accept the connection.
        Log.d(TAG, "onConnectionInitiated " + connectionInfo.getEndpointName());
        // Incoming connections are accepted without asking the user.
        mConnectionsService.acceptConnection(endpoint);
    }

    @Override
    public void onConnectionFailed(ConnectionsService.Endpoint endpoint) {
        // Retries happen only while discovering with at least one endpoint found; other failures
        // are ignored here.
        if( this.mConnectionsService.getState() == ConnectionState.DISCOVERING ) {
            if (!this.mConnectionsService.getDiscoveredEndpoints().isEmpty()) {
                retryCounter++;
                if (retryCounter > numOfRetries) {
                    Toast.makeText(getApplicationContext(), "Couldn't connect to other phone.\nTry using this phone as camera.",
                            Toast.LENGTH_SHORT).show();
                    this.mConnectionsService.setState(ConnectionState.UNKNOWN);
                    retryCounter = 0;
                    hideProgress();
                } else {
                    // Tries again with an endpoint picked at random from the discovered ones.
                    this.mConnectionsService.connectToEndpoint(
                            ConnectionsService.pickRandomElem(
                                    this.mConnectionsService.getDiscoveredEndpoints()));
                }
            }
        }
    }

    // -------------------------------------
    // NearbyDiscoveringListener Callbacks
    // -------------------------------------

    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDiscoveryFailed() {
        hideProgress();
    }

    // -------------------------------------
    // Progress overlay util
    // -------------------------------------

    private ProgressDialog mProgressDialog;

    public void showProgress(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
    }

    // -------------------------------------
    // NearbyDataListener Callbacks
    // -------------------------------------

    @Override
    public void onReceive(ConnectionsService.Endpoint endpoint, Payload payload) {
        // Only byte payloads carry meaning here; stream and file payloads are dropped.
        switch (payload.getType()) {
            case Payload.Type.STREAM:
                break;
            case Payload.Type.FILE:
                break;
            case Payload.Type.BYTES:
                try {
                    // Messages are short command strings sent with getBytes(). Reading them back
                    // as UTF-8 matches for these ASCII names.
                    String action = new String(payload.asBytes(), "UTF-8");
                    actionOnMessageReceived(action);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCompleteFileReceived(ConnectionsService.Endpoint endpoint, File file) {

    }

    @Override
    public void onCompleteStreamReceived(ConnectionsService.Endpoint endpoint,
                                         InputStream inputStream) {

    }

    /**
     * Asks the peer to act as camera, so this phone takes the remote role and waits for
     * CONNECTION_ACCEPTED or CONNECTION_REJECTED.
     */
    public void requestCameraConnection() {
        selection = "Trigger";
        mConnectionsService.send(Payload.fromBytes(("CONNECTION_CAMERA").getBytes()));
        showProgress("Waiting for camera...");
    }

    /**
     * The reverse request: this phone becomes the camera and asks the peer to be the remote.
     */
    public void requestRemoteConnection() {
        selection = "Camera";
        mConnectionsService.send(Payload.fromBytes(("CONNECTION_TRIGGER").getBytes()));
        showProgress("Waiting for remote...");
    }

    /**
     * Receiving CONNECTION_CAMERA means the peer wants to be the remote, so this phone takes the
     * camera role and asks the user to confirm. Strings that match no case are ignored.
     */
    public void actionOnMessageReceived(String action) {
        if( action.equals("CONNECTION_CAMERA") ) {
            selection = "Camera";
            showDialog("Do you want to use your phone as remote camera?");
        }
        else if( action.equals("CONNECTION_TRIGGER") ) {
            selection = "Trigger";
            showDialog("Do you want to use your phone as remote?");
        }
        else if( action.equals("CONNECTION_ACCEPTED") ) {
            // The peer agreed, so this phone opens the activity for the role it set when it sent
            // the request.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(selection.equals("Camera")) {
                        startActivity(new Intent(getApplicationContext(), FastCameraNearbyActivity.class));
                    }
                    if(selection.equals("Trigger")) {
                        startActivity(new Intent(getApplicationContext(), TriggerNearbyActivity.class));
                    }
                    hideProgress();
                }
            });
        }
        else if( action.equals("CONNECTION_REJECTED") ) {
            // The request was declined; selection keeps the role set by the request.
            Toast.makeText(getApplicationContext(), "Request not accepted...",
                    Toast.LENGTH_SHORT).show();
            hideProgress();
        }
    }

    /**
     * Holds the role as "Camera" or "Trigger". It is null until one of the methods above sets it,
     * and each later call overwrites it.
     */
    private String selection;

    private void showDialog(String message) {
        // Yes opens the local activity and then sends CONNECTION_ACCEPTED to the peer. No only
        // sends CONNECTION_REJECTED and leaves selection as it was.
        AlertDialog alertDialog = new AlertDialog.Builder(MainCameraActivity.this)
            .setTitle("Connection request")
            .setMessage(message)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(selection.equals("Camera")) {
                                startActivity(new Intent(getApplicationContext(),
                                        FastCameraNearbyActivity.class));
                            }
                            if(selection.equals("Trigger")) {
                                startActivity(new Intent(getApplicationContext(),
                                        TriggerNearbyActivity.class));
                            }
                            // The reply goes out after startActivity has been called on the UI
                            // thread, so the peer hears of acceptance once this side is already
                            // launching.
                            mConnectionsService.send(Payload.fromBytes(
                                    ("CONNECTION_ACCEPTED").getBytes()));
                            hideProgress();
                        }
                    });
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mConnectionsService.send(Payload.fromBytes(
                            ("CONNECTION_REJECTED").getBytes()));
                }
            })
            .show();
    }
}
