/*
 * Checks the app's utility classes against Robolectric shadows of the system services. The tests
 * cover permission checks, requests and logging; location and write-settings checks; preferences
 * and hotspot SSID parsing; sticker lookup, drawing and saving; deflate round trips and media file
 * naming; throttled and unthrottled preview frames from `FastCameraService`; and the clamping of
 * pinch zoom. Each test stands alone and shares only the application context from
 * `TestDevice.app()`.
 */
package com.mivino.selfietrigger.utilities;

import static com.mivino.selfietrigger.TestDevice.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.view.*;
import android.widget.*;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.TestDevice;
import com.mivino.selfietrigger.appclient.callback.ScaleGestureCallback;
import com.mivino.selfietrigger.appserver.service.FastCameraService;
import com.ragnarok.rxcamera.RxCameraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.zip.DataFormatException;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    static final String CAM = "android.permission.CAMERA", MIC = "android.permission.RECORD_AUDIO";

    @Test
    public void permissions() {
        shadowOf(app()).grantPermissions(CAM);
        // The check fails when any requested permission is missing; the log check shows the
        // granted camera permission is not logged.
        assertFalse(PermissionManager.checkPermissions(app(), new String[]{MIC, CAM}));
        assertTrue(ShadowLog.getLogsForTag("PermissionManager").stream().noneMatch(l -> l.msg.startsWith(CAM)));
        assertTrue(PermissionManager.checkPermissions(app(), new String[]{CAM}));
        // An empty permission list passes.
        assertTrue(PermissionManager.checkPermissions(app(), new String[0]));

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager.requestPermissions(a, new String[]{MIC}, 7);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{MIC}, r.requestedPermissions);
        assertEquals(7, r.requestCode);

        ShadowLocationManager lm = shadowOf(app().getSystemService(LocationManager.class));
        // k = 0 turns both providers off, k = 1 turns on only GPS and k = 2 turns on only network;
        // location counts as on when either provider is enabled.
        for (int k = 0; k < 3; k++) {
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, k == 1);
            lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, k == 2);
            assertEquals(k > 0, PermissionManager.isLocationOn(app()));
        }

        ShadowAppOpsManager ops = shadowOf(app().getSystemService(AppOpsManager.class));
        for (int m : new int[]{AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_ALLOWED}) {
            ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), m);
            // Only `MODE_ALLOWED`, whose value is 0, grants write settings; `MODE_ERRORED` does
            // not.
            assertEquals(m == 0, PermissionManager.hasWriteSettings(app()));
        }
    }

    @Test
    public void preferencesAndHotspot() {
        PreferenceManager.getPreferenceEditor(app()).putString("USERNAME", "bob").commit();
        assertEquals("bob", PreferenceManager.getPreferences(app()).getString("USERNAME", null));

        // The `SnapUs_` prefix is case-sensitive and must start the SSID; the username is the text
        // after it.
        assertTrue(HotspotUtilities.isValidSSID("SnapUs_bob"));
        assertFalse(HotspotUtilities.isValidSSID("snapus_bob"));
        assertFalse(HotspotUtilities.isValidSSID("x_SnapUs_bob"));
        assertEquals("bob", HotspotUtilities.getUsername("SnapUs_bob"));
        // A null SSID throws `NullPointerException`.
        assertThrows(NullPointerException.class, () -> HotspotUtilities.isValidSSID(null));
    }

    @Test
    public void stickers() throws Exception {
        StickrUtils.setStickrList();
        // The list holds 8 sticker names, each mapping to a non-zero resource; an unknown name
        // maps to 0.
        assertEquals(8, StickrUtils.StickrList.size());
        for (String n : StickrUtils.StickrList) assertNotEquals(n, 0, StickrUtils.getStickerResource(n));
        assertEquals(0, StickrUtils.getStickerResource("Mew"));

        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // White photo, 400x400.
        photo.eraseColor(-1);
        RelativeLayout l = new RelativeLayout(app());
        // The sticker sits at view position (50,80), and the image matrix scales the view by 0.5,
        // so on the photo it lands at (100,160) at 100x100 size.
        l.setTag("Pikachu"); l.setX(50); l.setY(80);
        ImageView view = new ImageView(app()) {
            public Matrix getImageMatrix() { Matrix m = new Matrix(); m.setScale(.5f, .5f); return m; }
        };
        Bitmap out = StickrUtils.addStickers(app(), photo, new ArrayList<>(List.of(l)), view);
        Bitmap s = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(app().getResources(),
                R.drawable.righttick_unpressed), 100, 100, false);
        int i = 0, c;
        while ((c = s.getPixel(i % 100, i / 100)) >>> 24 < 255 || c == -1) i++;
        // The same pixel appears in the output offset by (100,160).
        assertEquals(c, out.getPixel(100 + i % 100, 160 + i / 100));

        // `storeImage` writes a 400-wide JPEG into the photo folder and then broadcasts a media
        // scan for that file's URI.
        String path = StickrUtils.storeImage(app(), out);
        assertEquals(Constants.FOLDER_PATH, new File(path).getParent());
        BitmapFactory.Options o = new BitmapFactory.Options();
        byte[] j = Files.readAllBytes(new File(path).toPath());
        assertEquals(400, BitmapFactory.decodeByteArray(j, 0, j.length, o).getWidth());
        assertEquals("image/jpeg", o.outMimeType);
        List<Intent> b = shadowOf(app()).getBroadcastIntents();
        Intent scan = b.get(b.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
    }

    @Test
    public void compressionAndUtils() throws Exception {
        byte[] data = new byte[5000];
        // A fixed seed makes the 5000 input bytes the same on every run.
        new Random(1).nextBytes(data);
        byte[] z = CompressionUtils.compress(data);
        assertArrayEquals(data, CompressionUtils.decompress(z));
        // Bytes that are not deflate data, and a stream cut in half, both throw
        // `DataFormatException`.
        assertThrows(DataFormatException.class, () -> CompressionUtils.decompress(new byte[]{1, 2, 3, 4}));
        assertThrows(DataFormatException.class, () -> CompressionUtils.decompress(Arrays.copyOf(z, z.length / 2)));

        File f = Utils.getOutputMediaFile(Utils.MEDIA_TYPE_IMAGE);
        // Image names are `IMG_`, 13 digits, then `.jpg`; the folder is created but the file
        // itself is not, and type 2 gives null.
        assertTrue(f.getName().matches("IMG_\\d{13}\\.jpg"));
        assertEquals(Constants.FOLDER_PATH, f.getParent());
        assertTrue(f.getParentFile().isDirectory());
        assertFalse(f.exists());
        assertNull(Utils.getOutputMediaFile(2));

        Bitmap bm = Utils.convertByteArrayToBitmap(Utils.convertBitmapToByteArray(
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // A round trip through a byte array keeps the 64x48 size.
        assertEquals("64x48", bm.getWidth() + "x" + bm.getHeight());
    }

    @Test
    public void cameraFrames() {
        TestDevice.addCameras(true);
        FastCameraService svc = new FastCameraService(app(), new TextureView(app()));
        Camera[] cam = new Camera[1];
        // The ready listener captures the native camera once the back camera has opened, which the
        // idle allows.
        svc.setCameraReadyListener(c -> cam[0] = c.getNativeCamera());
        svc.openCamera(FastCameraService.BACK_CAMERA);
        TestDevice.idle();
        ShadowCamera nc = shadowOf(cam[0]);
        List<RxCameraData> p = new ArrayList<>(), q = new ArrayList<>();
        byte[] f = {1, 2, 3};

        svc.setPeriodicDataReceivedListener(p::add);
        svc.requestPeriodicData();
        // The periodic listener gets the first frame and drops the one right after it.
        nc.invokePreviewCallback(f);
        nc.invokePreviewCallback(f);
        assertEquals(1, p.size());
        // 100 ms after the first delivery, frames are still dropped; by 150 ms one is delivered
        // again, as the same array object.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        nc.invokePreviewCallback(f);
        assertEquals(1, p.size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        nc.invokePreviewCallback(f);
        assertEquals(2, p.size());
        assertSame(f, p.get(1).cameraData);

        svc.setSuccessiveDataReceivedListener(q::add);
        // In successive mode every frame is delivered: two frames, two items.
        svc.requestSuccessiveData();
        nc.invokePreviewCallback(f);
        nc.invokePreviewCallback(f);
        assertEquals(2, q.size());
    }

    @Test
    public void pinchZoom() {
        ScaleGestureCallback cb = new ScaleGestureCallback(null, 10);
        // Each scale factor is fed to `onScale` in turn through a detector whose factor is fixed.
        for (float k : new float[]{1.5f, 0.5f, 1.2f}) {
            cb.onScale(new ScaleGestureDetector(app(), cb) { public float getScaleFactor() { return k; } });
        }
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("ScaleGestureCallback");
        // The raw values 15, -5 and 6 are logged with the level clamped into 0 to 10, the
        // constructor's second argument: 15 becomes 10, -5 becomes 0 and 6 stays 6.
        assertEquals("value = 15 zoomLevel = 10", l.get(0).msg);
        assertEquals("value = -5 zoomLevel = 0", l.get(1).msg);
        assertEquals("value = 6 zoomLevel = 6", l.get(2).msg);
    }
}
