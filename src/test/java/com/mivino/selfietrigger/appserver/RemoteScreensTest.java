/*
 * Drives the two remote-control screens end to end by pairing each with a second Nearby client,
 * `peer`, that runs in the same Robolectric process and plays the other phone. `camera()` pairs
 * `FastCameraNearbyActivity` with the peer discovering it, and `remote()` pairs
 * `TriggerNearbyActivity` with the peer advertising. The shared `life` callback accepts every
 * connection on the peer side and records the app's endpoint id. Text and file messages are then
 * pushed to that id with `send`, and whatever the app sends back collects in `texts` and `files`.
 * Each test asserts on those lists, on the started activities, on the saved photo folder and on
 * the views.
 */
package com.mivino.selfietrigger.appserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.*;
import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.TestDevice;
import com.mivino.selfietrigger.appclient.TriggerNearbyActivity;
import com.mivino.selfietrigger.appcommon.CommonReviewPhotoActivity;
import com.mivino.selfietrigger.connection.nearby.ConnectionState;
import com.mivino.selfietrigger.connection.nearby.ConnectionsService;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyConnectionListener;
import com.mivino.selfietrigger.utilities.CompressionUtils;
import com.mivino.selfietrigger.utilities.Constants;
import com.ragnarok.rxcamera.RxCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.PictureCamera.class)
public class RemoteScreensTest {
    /**
     * The app's connection singleton; `pair` connects its client and `unpair` disconnects it, so
     * each test starts with a fresh link.
     */
    ConnectionsService cs;
    GoogleApiClient peer;
    /**
     * The app's endpoint id as the peer sees it, set by `life` when a connection starts; `send`
     * addresses it, so messages can only go out once a pairing helper has run.
     */
    String appId;
    /**
     * Everything the app sends the peer, in arrival order: byte payloads are decoded as text with
     * the default charset, and all other payloads are kept as files.
     */
    List<String> texts = new ArrayList<>();
    List<File> files = new ArrayList<>();
    /**
     * Used by the peer both as requester in `camera()` and as advertiser in `remote()`, so in
     * either role the peer accepts its side of any connection the app starts.
     */
    ConnectionLifecycleCallback life = new ConnectionLifecycleCallback() {
        public void onConnectionInitiated(String id, ConnectionInfo i) {
            appId = id;
            Nearby.Connections.acceptConnection(peer, id, new PayloadCallback() {
                public void onPayloadReceived(String e, Payload p) {
                    // File payloads have no byte content, so a null `asBytes()` sends the payload
                    // to `files`.
                    if (p.asBytes() != null) texts.add(new String(p.asBytes()));
                    else files.add(p.asFile().asJavaFile());
                }

                public void onPayloadTransferUpdate(String e, PayloadTransferUpdate u) {
                }
            });
        }

        public void onConnectionResult(String id, ConnectionResolution r) {
        }

        public void onDisconnected(String id) {
        }
    };

    @Before
    public void pair() {
        // The service is a singleton, so `unpair` must disconnect this same client for the next
        // test to connect it again.
        cs = ConnectionsService.getInstance();
        cs.getGoogleApiClient().connect();
        peer = new GoogleApiClient.Builder(TestDevice.app()).addApi(Nearby.CONNECTIONS_API).build();
        peer.connect();
        // Cameras are registered before any activity is built, because the camera screen opens one
        // during setup.
        TestDevice.addCameras(true);
    }

    @After
    public void unpair() {
        peer.disconnect();
        cs.getGoogleApiClient().disconnect();
        // `listFiles` returns null when the photo folder does not exist, so an empty array stands
        // in for it; deleting saved photos stops the folder counts in
        // `cameraKeepsOrSendsPhotoByLocation` from carrying over between tests.
        File[] l = new File(Constants.FOLDER_PATH).listFiles();
        for (File f : l == null ? new File[0] : l) f.delete();
    }

    // The app advertises and accepts as MainCameraActivity does.
    FastCameraNearbyActivity camera() {
        // `setup()` runs create, start and resume, so the activity is live before any connection
        // arrives.
        FastCameraNearbyActivity a = Robolectric.buildActivity(FastCameraNearbyActivity.class).setup().get();
        // Every connection the service reports is accepted at once, which completes the app's half
        // of the handshake.
        cs.setNearbyConnectionListener(new NearbyConnectionListener() {
            public void onConnectionInitiated(ConnectionsService.Endpoint e, ConnectionInfo i) {
                cs.acceptConnection(e);
            }

            public void onConnectionFailed(ConnectionsService.Endpoint e) {
            }
        });
        // The service is put in the state the main screen leaves it in when it starts advertising.
        cs.setState(ConnectionState.ADVERTISING);
        // The peer requests a connection as soon as it finds the app's service id and passes
        // `life`, so the peer also accepts.
        Nearby.Connections.startDiscovery(peer, Constants.SERVICE_ID, new EndpointDiscoveryCallback() {
            public void onEndpointFound(String id, DiscoveredEndpointInfo i) {
                Nearby.Connections.requestConnection(peer, "peer", id, life);
            }

            public void onEndpointLost(String id) {
            }
        }, new DiscoveryOptions(Strategy.P2P_STAR));
        // Runs the queued Nearby callbacks so that discovery, the request and both accepts finish
        // before the preview starts.
        TestDevice.idle();
        ((TextureView) a.findViewById(R.id.textureView)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // The surface callback above, with a 320x240 surface, starts the camera; this idle lets it
        // open so `rx(a)` has a camera to return.
        TestDevice.idle();
        return a;
    }

    TriggerNearbyActivity remote() {
        // The peer advertises before the trigger screen is built, so the screen's discovery can
        // find it; `life` then accepts on the peer side.
        Nearby.Connections.startAdvertising(peer, "peer", Constants.SERVICE_ID, life,
                new AdvertisingOptions(Strategy.P2P_STAR));
        TriggerNearbyActivity a = Robolectric.buildActivity(TriggerNearbyActivity.class).setup().get();
        // The state matches what the main screen sets when it starts discovering.
        cs.setState(ConnectionState.DISCOVERING);
        TestDevice.idle();
        return a;
    }

    // Time moves 10 ms per message, so photos get distinct IMG_<millis> names.
    void send(Payload p) {
        // Advancing the clock 10 ms runs every task that has become due, so the app's replies to
        // one message are finished before the next assertion or message.
        Nearby.Connections.sendPayload(peer, Collections.singletonList(appId), p);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    void send(String m) {
        send(Payload.fromBytes(m.getBytes()));
    }

    void sendFile(byte[] b) throws Exception {
        // The bytes go out as a file payload, which is how frames and photos travel; they need not
        // form an image, and `remoteShowsFrameTurnedAndAsksNext` sends plain text this way.
        File f = File.createTempFile("frame", null);
        Files.write(f.toPath(), b);
        send(Payload.fromFile(f));
    }

    static RxCamera rx(Activity a) {
        // Reads the private camera field by reflection to reach the native camera for shadow calls
        // and parameters.
        return ReflectionHelpers.getField(a, "mCamera");
    }

    static String review(Activity a) {
        // Takes the next started activity off the queue and expects it to be the review screen;
        // the photo path travels in the `filePath` extra.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonReviewPhotoActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("filePath");
    }

    static Bitmap decode(File f) {
        // `BitmapFactory` returns null when the file is not a decodable image.
        return BitmapFactory.decodeFile(f.getPath());
    }

    @Test
    public void cameraSendsPreviewFrame() throws Exception {
        FastCameraNearbyActivity a = camera();
        // After `SEND_PREVIEW` the app answers the next preview frame with a file payload.
        send("SEND_PREVIEW");
        // An NV21 frame of orange #e6781e: Y 138, then V 183 and U 72 interleaved.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // The frame is 320*240*3/2 = 115200 bytes: 76800 luma bytes, then 38400 chroma bytes
        // holding 19200 V/U pairs.
        Arrays.fill(frame, 0, 320 * 240, (byte) 138);
        for (int i = 320 * 240; i < frame.length; i += 2) {
            frame[i] = (byte) 183;
            frame[i + 1] = 72;
        }
        // Feeds the frame through the shadow camera's preview callback, as a real preview would.
        shadowOf(rx(a).getNativeCamera()).invokePreviewCallback(frame);
        TestDevice.idle();
        // The frame arrives as the first file payload and decodes at the preview size, 320x240.
        Bitmap b = decode(files.get(0));
        assertEquals(320, b.getWidth());
        assertEquals(240, b.getHeight());
        int c = b.getPixel(160, 120);
        // A tolerance of 6 per channel allows for lossy encoding and colour conversion; the centre
        // pixel (160,120) is checked.
        assertEquals(0xe6, Color.red(c), 6);
        assertEquals(0x78, Color.green(c), 6);
        assertEquals(0x1e, Color.blue(c), 6);
    }

    @Test
    public void cameraKeepsOrSendsPhotoByLocation() throws Exception {
        FastCameraNearbyActivity a = camera();
        // The first photo is taken at the default size list, before the list is replaced below.
        send("TAKE_PHOTO_CAMERA"); // three sizes listed: the last, 800x600, is taken
        assertEquals(800, decode(new File(review(a))).getHeight());
        Camera c = rx(a).getNativeCamera();
        Camera.Parameters p = c.getParameters();
        // With 160x120 last in the list, the photo's height of 160 shows that the last entry is
        // still the one taken.
        p.set("picture-size-values", "320x240,640x480,800x600,160x120");
        c.setParameters(p);
        File dir = new File(Constants.FOLDER_PATH);

        send("TAKE_PHOTO_CAMERA");
        File kept = new File(review(a));
        assertEquals(160, decode(kept).getHeight());
        // `TAKE_PHOTO_CAMERA` keeps the photo on the camera phone and opens review; nothing is
        // sent to the peer.
        assertTrue(files.isEmpty());
        // Baseline folder count after the kept photo.
        int n = dir.list().length;

        send("TAKE_PHOTO_TRIGGER");
        // The earlier kept photo must survive, and the unchanged count shows that a trigger-only
        // photo is not saved locally.
        assertTrue(kept.isFile());
        assertEquals(n, dir.list().length);
        // Photos are deflated with `CompressionUtils` before sending, so they are inflated before
        // decoding; a width of 120 means the 160x120 picture arrives with its sides swapped.
        byte[] jpeg = CompressionUtils.decompress(Files.readAllBytes(files.get(0).toPath()));
        assertEquals(120, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        send("TAKE_PHOTO_BOTH");
        // `TAKE_PHOTO_BOTH` sends a second file and also saves one more photo locally (n + 1).
        assertEquals(2, files.size());
        assertEquals(n + 1, dir.list().length);
        // Review waits until the peer confirms with `PHOTO_RECEIVED`.
        assertNull(shadowOf(a).getNextStartedActivity());
        send("PHOTO_RECEIVED");
        File both = new File(review(a));
        // The two saved photos have distinct paths because `send` moves the clock 10 ms per
        // message.
        assertNotEquals(kept, both);
        assertTrue(both.isFile());
        c.stopPreview(); // the camera fails the capture: nothing is sent or shown
        // With the preview stopped, the capture fails, so the file count stays at 2 and no review
        // opens.
        send("TAKE_PHOTO_BOTH");
        assertEquals(2, files.size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cameraSwitchesZoomsAndExits() {
        FastCameraNearbyActivity a = camera();
        ((TextureView) a.findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(0));
        // Switching reopens the camera on the surface set just above, and the shadow records the
        // new id 1.
        send("SWITCH_CAMERA");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The two malformed zoom messages go first; after all three, the zoom read back is 5,
        // taken from the number after the underscore.
        send("SET_ZOOM");
        send("SET_ZOOM_x");
        send("SET_ZOOM_5");
        assertEquals(5, rx(a).getNativeCamera().getParameters().getZoom());
        send("EXIT_REMOTE_SETUP");
        assertTrue(a.isFinishing());
        // The only message the app sent is the echoed exit, so switching and zooming send nothing
        // back.
        assertEquals(Collections.singletonList("EXIT_REMOTE_SETUP"), texts);
    }

    @Test
    public void remoteShowsFrameTurnedAndAsksNext() throws Exception {
        TriggerNearbyActivity a = remote();
        View status = a.findViewById(R.id.statusTextView);
        // The status text shows while waiting for a frame and is hidden once a frame is shown.
        int before = status.getVisibility();
        sendFile(TestDevice.jpeg(320, 240, 0xff00ff00));
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(before, status.getVisibility()));
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // A 320x240 frame is displayed 240 wide and 320 tall, with its sides swapped.
        assertEquals(240, b.getWidth());
        assertEquals(320, b.getHeight());
        // Showing a frame makes the app ask for the next one, exactly once.
        assertEquals(Collections.singletonList("SEND_PREVIEW"), texts);
        sendFile("no picture".getBytes()); // not shown: the last frame stays
        // A file that does not decode leaves the same bitmap object in place.
        assertSame(b, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap());
    }

    @Test
    public void remoteTriggersSavesPhotoAndExits() throws Exception {
        TriggerNearbyActivity a = remote();
        Spinner s = (Spinner) a.findViewById(R.id.savePhotoSpinner);
        // The spinner has three save options; the message list below gives index 2 as
        // `TAKE_PHOTO_CAMERA`, 1 as `TAKE_PHOTO_TRIGGER` and 0 as `TAKE_PHOTO_BOTH`.
        assertEquals(3, s.getCount());
        s.setSelection(2);
        a.findViewById(R.id.send_trigger).performClick();
        // The switch button sends `SWITCH_CAMERA`.
        a.findViewById(R.id.img_switch_camera).performClick();
        // The camera phone keeps that photo: its next preview frame shows and the next is asked.
        sendFile(TestDevice.jpeg(40, 30, 0xff0000ff));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.statusTextView).getVisibility());
        // Selections 0 then 1 send `TAKE_PHOTO_BOTH` then `TAKE_PHOTO_TRIGGER`.
        for (int i = 0; i < 2; i++) {
            s.setSelection(i);
            a.findViewById(R.id.send_trigger).performClick();
        }
        // Tapping the shown image sends one more `TAKE_PHOTO_TRIGGER`.
        a.findViewById(R.id.imageView).performClick();
        TestDevice.idle();
        assertEquals(Arrays.asList("TAKE_PHOTO_CAMERA", "SWITCH_CAMERA", "SEND_PREVIEW", "TAKE_PHOTO_BOTH",
                "TAKE_PHOTO_TRIGGER", "TAKE_PHOTO_TRIGGER"), texts);

        // With photos pending, an incoming file is handled as a photo and no longer as a preview
        // frame; undeflated bytes open no review.
        sendFile(TestDevice.jpeg(40, 30, 0xff0000ff)); // not deflated: dropped
        assertNull(shadowOf(a).getNextStartedActivity());
        sendFile(CompressionUtils.compress(TestDevice.jpeg(40, 30, 0xff0000ff)));
        assertEquals(40, decode(new File(review(a))).getWidth());
        // Index 6 is `PHOTO_RECEIVED`, so neither file after the six commands triggered a
        // `SEND_PREVIEW`; the confirmation follows the saved photo.
        assertEquals("PHOTO_RECEIVED", texts.get(6));

        send("EXIT_REMOTE_SETUP");
        // Exiting finishes the trigger screen and forwards the exit as the eighth message.
        assertTrue(a.isFinishing());
        assertEquals("EXIT_REMOTE_SETUP", texts.get(7));
    }
}
