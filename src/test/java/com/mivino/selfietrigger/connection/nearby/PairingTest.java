/*
 * Checks how the main camera screen pairs with another phone over Nearby, with a second client,
 * `peer`, in the same process playing that phone. `stream(true)` chooses the camera role, so the
 * app advertises and opens `FastCameraNearbyActivity` once connected; `stream(false)` chooses the
 * remote role, so the app discovers and opens `TriggerNearbyActivity`. The peer's callbacks record
 * the app's endpoint id, count initiations and discoveries, and collect the messages it receives.
 * The helpers rely on order: `appId` must be set by a discovery or initiation callback before
 * `peerAsks`, `send` or `peerDrops` run. Once connected, choosing a role again sends a request
 * message, and the peer's answer decides.
 */
package com.mivino.selfietrigger.connection.nearby;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.*;
import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.TestDevice;
import com.mivino.selfietrigger.appclient.TriggerNearbyActivity;
import com.mivino.selfietrigger.appcommon.MainCameraActivity;
import com.mivino.selfietrigger.appserver.FastCameraNearbyActivity;
import com.mivino.selfietrigger.utilities.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.google.android.gms.nearby.Nearby.Connections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private static final String CAM = FastCameraNearbyActivity.class.getName();
    private static final String TRIG = TriggerNearbyActivity.class.getName();
    private GoogleApiClient peer;
    private ActivityController<MainCameraActivity> main;
    private MainCameraActivity act;
    private String appId;
    /**
     * `inits` counts connections started toward the peer and `found` counts times the peer
     * discovered the app; the tests use them to count retries and re-advertising.
     */
    private int inits, found;
    /**
     * Byte messages the peer receives; every payload here is taken to carry bytes.
     */
    private final List<String> got = new ArrayList<>();

    private final ConnectionLifecycleCallback lc = new ConnectionLifecycleCallback() {
        // Each callback overwrites `appId`, so it always holds the latest endpoint seen.
        public void onConnectionInitiated(String id, ConnectionInfo i) { appId = id; inits++; }
        public void onConnectionResult(String id, ConnectionResolution r) { }
        public void onDisconnected(String id) { }
    };
    private final EndpointDiscoveryCallback dc = new EndpointDiscoveryCallback() {
        public void onEndpointFound(String id, DiscoveredEndpointInfo i) { appId = id; found++; }
        public void onEndpointLost(String id) { }
    };
    private final PayloadCallback pc = new PayloadCallback() {
        public void onPayloadReceived(String id, Payload p) { got.add(new String(p.asBytes())); }
        public void onPayloadTransferUpdate(String id, PayloadTransferUpdate u) { }
    };

    @Before
    public void setUp() {
        peer = new GoogleApiClient.Builder(TestDevice.app()).addApi(Nearby.CONNECTIONS_API).build();
        peer.connect();
        // The controller is kept so tests can drive the main screen's lifecycle, as in the
        // dropped-link test.
        main = TestDevice.cameraScreen();
        act = main.get();
    }

    @After
    public void tearDown() {
        peer.disconnect();
        ConnectionsService.getInstance().getGoogleApiClient().disconnect();
    }

    private static ConnectionState state() {
        return ConnectionsService.getInstance().getState();
    }

    private void stream(boolean camera) {
        // The stream button opens a choice dialog: the positive button picks the camera role and
        // the negative button picks the remote role.
        act.findViewById(R.id.stream_camera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(camera
                ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        TestDevice.idle();
    }

    private String next() {
        // Each call takes one started activity off the queue and gives its class name, or null if
        // none was started.
        Intent i = shadowOf(act).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private void send(String msg) {
        Connections.sendPayload(peer, Collections.singletonList(appId), Payload.fromBytes(msg.getBytes()));
        TestDevice.idle();
    }

    private void peerAdvertises() {
        Connections.startAdvertising(peer, "peer", Constants.SERVICE_ID, lc,
                new AdvertisingOptions(Strategy.P2P_STAR));
    }

    /** Stream -> Camera; the peer discovers the app, asks and accepts. */
    private void pairAsCamera() {
        stream(true);
        assertEquals(ConnectionState.ADVERTISING, state());
        // The peer discovers after the app starts advertising; the discovery callback sets `appId`
        // to the app's endpoint.
        Connections.startDiscovery(peer, Constants.SERVICE_ID, dc, new DiscoveryOptions(Strategy.P2P_STAR));
        TestDevice.idle();
        peerAsks();
    }

    /** The peer asks the app, which it has found, to connect and accepts its side. */
    private void peerAsks() {
        Connections.requestConnection(peer, "peer", appId, lc);
        TestDevice.idle();
        Connections.acceptConnection(peer, appId, pc);
        TestDevice.idle();
        // The state is `CONNECTED` only after both sides have accepted.
        assertEquals(ConnectionState.CONNECTED, state());
    }

    private void peerDrops() {
        Connections.disconnectFromEndpoint(peer, appId);
        TestDevice.idle();
    }

    @Test
    public void cameraAdvertisesOpensFastCameraAndFallsBackToAdvertising() {
        // Pairing as camera opens the fast camera screen; after the peer drops, a toast names the
        // peer and the app advertises again.
        pairAsCamera();
        assertEquals(CAM, next());
        peerDrops();
        assertEquals("Disconnected from : peer", ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectionState.ADVERTISING, state());
        // `found` reaches 2 because the peer, still discovering, finds the app a second time once
        // it re-advertises.
        assertEquals(2, found);
    }

    @Test
    public void droppedLinkPairsAgainOnCameraScreenAndAfterBack() {
        pairAsCamera();
        // The main screen is stopped as it would be when the fast camera screen covers it; that
        // screen is built from the intent the main screen started.
        main.pause().stop();
        ActivityController<FastCameraNearbyActivity> cam =
                Robolectric.buildActivity(FastCameraNearbyActivity.class, shadowOf(act).getNextStartedActivity()).setup();
        peerDrops();
        // The peer reconnects while the fast camera screen is up, then drops again before back is
        // pressed.
        peerAsks();
        peerDrops();
        cam.get().onBackPressed();
        cam.pause().stop().destroy();
        // After returning to the main screen, choosing the camera role and a fresh request from
        // the peer open the fast camera screen again.
        main.restart().resume();
        stream(true);
        peerAsks();
        assertEquals(CAM, next());
    }

    @Test
    public void remoteDiscoversConnectsAndOpensTrigger() {
        peerAdvertises();
        stream(false);
        // In the remote role the app finds the advertising peer and requests once, but opens
        // nothing until the peer accepts.
        assertEquals(1, inits);
        assertNull(next());
        Connections.acceptConnection(peer, appId, pc);
        TestDevice.idle();
        assertEquals(ConnectionState.CONNECTED, state());
        assertEquals(TRIG, next());
    }

    @Test
    public void connectedStreamAsksPeerWhoseAnswerDecides() {
        pairAsCamera();
        // Discards the fast camera start left by pairing.
        next();
        stream(true);
        // While connected, choosing a role sends a request instead: camera sends
        // `CONNECTION_TRIGGER` and remote sends `CONNECTION_CAMERA`.
        stream(false);
        assertEquals(Arrays.asList("CONNECTION_TRIGGER", "CONNECTION_CAMERA"), got);
        assertNull(next());
        // A rejection shows a toast and opens nothing; an acceptance of the latest request (app as
        // remote) opens the trigger screen.
        send("CONNECTION_REJECTED");
        assertEquals("Request not accepted...", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        send("CONNECTION_ACCEPTED");
        assertEquals(TRIG, next());
    }

    @Test
    public void peerRequestAnsweredByYesNoDialog() {
        pairAsCamera();
        next();
        // A request from the peer opens a yes/no dialog; yes replies `CONNECTION_ACCEPTED` and
        // takes the role the request names, here camera.
        send("CONNECTION_CAMERA");
        AlertDialog yes = (AlertDialog) ShadowDialog.getLatestDialog();
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertEquals(CAM, next());
        send("CONNECTION_TRIGGER");
        AlertDialog no = (AlertDialog) ShadowDialog.getLatestDialog();
        // No replies `CONNECTION_REJECTED` and opens nothing.
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestDevice.idle();
        assertNull(next());
        assertEquals(Arrays.asList("CONNECTION_ACCEPTED", "CONNECTION_REJECTED"), got);
    }

    @Test
    public void failedConnectionRetriedTwiceThenGivenUp() {
        peerAdvertises();
        stream(false);
        // Each rejection by the peer makes the app request again, so iteration i sees i + 1
        // initiations: three attempts, two of them retries.
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, inits);
            Connections.rejectConnection(peer, appId);
            TestDevice.idle();
        }
        assertEquals(3, inits);
        assertEquals("Couldn't connect to other phone.\nTry using this phone as camera.",
                ShadowToast.getTextOfLatestToast());
        // After the third failure the app gives up: a toast suggests the camera role, the state
        // returns to `UNKNOWN`, the progress dialog is closed and no screen opens.
        assertEquals(ConnectionState.UNKNOWN, state());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertNull(next());
    }
}
