/*
 * Robolectric tests of the camera screen, each on a fresh MainCameraActivity. The device comes
 * from TestDevice, whose PictureCamera shadow returns a red JPEG of the camera's picture size.
 * Most tests start through startCameraScreen, which adds both cameras, grants permissions and
 * empties the photo folder. The rest build the activity by hand to vary the cameras or withhold
 * permissions. The tests check the views and the camera state the screen leaves behind: the opened
 * camera id, the running preview, flash mode, zoom and the saved files.
 */
package com.mivino.selfietrigger.appcommon;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.TestDevice;
import com.mivino.selfietrigger.appcommon.fragment.CameraFragment;
import com.mivino.selfietrigger.appcommon.tutorial.AppTutorialService;
import com.mivino.selfietrigger.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PictureCamera shadow stands in for Camera.takePicture in every test here, so a capture hands
 * the screen real JPEG bytes to save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.PictureCamera.class)
public class CameraScreenTest {

    @Test
    public void startOpensBackCameraWithButtonsAndTutorial() {
        // startCameraScreen restarted the tutorial singleton, so the strip checked below belongs
        // to this activity and not to one left over from an earlier test.
        MainCameraActivity activity = TestDevice.startCameraScreen();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(TestDevice.camera(activity)).isPreviewing());
        for (int id : new int[]{R.id.button_capture, R.id.flash, R.id.stream_camera, R.id.img_switch_camera}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        TextView strip = AppTutorialService.getInstance().getTutorialTextView();
        assertEquals(activity.findViewById(R.id.outerContainer), strip.getParent());
        assertEquals(activity.getString(R.string.swipe_up_tutorial_text), strip.getText().toString());
    }

    @Test
    public void withoutPermissionsAsksAndOpensNoCamera() {
        TestDevice.addCameras(true);
        // Permissions are never granted here, so the screen must ask for exactly
        // CAMERA_PERMISSIONS and leave the camera loader unset.
        MainCameraActivity activity = Robolectric.buildActivity(MainCameraActivity.class).setup().get();
        assertArrayEquals(CameraFragment.CAMERA_PERMISSIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ReflectionHelpers.getField(activity.getSupportFragmentManager()
                .findFragmentById(R.id.camera_fragment), "mCameraLoader"));
        // With no camera open, pressing capture and flash must do nothing; the test fails only if
        // either click throws.
        activity.findViewById(R.id.button_capture).performClick();
        activity.findViewById(R.id.flash).performClick();
    }

    @Test
    public void switchButtonGoneWithOneCamera() {
        // Only the back camera is added, so there is nothing to switch to and the button must be
        // gone.
        TestDevice.addCameras(false);
        TestDevice.grantPermissions();
        MainCameraActivity activity = Robolectric.buildActivity(MainCameraActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.img_switch_camera).getVisibility());
    }

    @Test
    public void captureSavesPhotoAndShowsThumbnail() throws Exception {
        MainCameraActivity activity = TestDevice.startCameraScreen();
        // A camera without 320x240 takes its own picture size.
        TestDevice.camera(activity).getParameters().set("picture-size-values", "640x480,800x600");
        TestDevice.camera(activity).getParameters().setPictureSize(640, 480);
        TestDevice.takePhoto(activity);
        File[] saved = new File(Constants.FOLDER_PATH).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG_\\d+\\.jpg"));
        // The width shows the file holds the camera's own 640x480 picture, since the shadow sizes
        // its JPEG from the picture size.
        assertEquals(640, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        View thumbnail = activity.findViewById(R.id.imageView);
        assertEquals(saved[0].getPath(), thumbnail.getTag());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertTrue(shadowOf(TestDevice.camera(activity)).isPreviewing());
        // Storage that can't take the photo: the preview comes back and the thumbnail keeps its photo.
        File folder = new File(Constants.FOLDER_PATH);
        // Replacing the photo folder with a plain file of the same name leaves no folder for the
        // next photo to go into.
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
        folder.createNewFile();
        TestDevice.takePhoto(activity);
        folder.delete();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.thumbnail_progress).getVisibility());
        assertEquals(saved[0].getPath(), thumbnail.getTag());
        assertTrue(shadowOf(TestDevice.camera(activity)).isPreviewing());
    }

    @Test
    public void flashFlipsModeAndIcon() {
        MainCameraActivity activity = TestDevice.startCameraScreen();
        FloatingActionButton flash = activity.findViewById(R.id.flash);
        // Flash starts off, so the first click turns it on; the camera's flash mode and the
        // button's icon must both follow each click.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, TestDevice.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, TestDevice.camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchFlipsBetweenBackAndFront() {
        MainCameraActivity activity = TestDevice.startCameraScreen();
        View switchButton = activity.findViewById(R.id.img_switch_camera);
        // Each click reopens the other camera, 0 to 1 and then back to 0, and the preview must be
        // running again after the reopen.
        switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        switchButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(TestDevice.camera(activity)).isPreviewing());
    }

    // Two fingers down, moves of 5 px in span as a touchscreen reports a finger, up.
    private static void pinch(View view, float startSpan, float endSpan) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].pressure = 1;
            coords[i].size = 1;
            coords[i].y = 300;
        }
        // Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // One move for every 5 px of span change, so 400 to 700 gives 60 moves; the two spans must
        // differ by at least 5 px so that moves is above 0.
        int moves = (int) Math.abs(endSpan - startSpan) / 5;
        for (int step = 0; step <= moves + 2; step++) {
            // Step 0 is the first finger down with one pointer, step 1 the second finger down, the
            // last step the second finger up, and every step between them a move.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == moves + 2 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            // Steps 1 to moves+1 ramp the span evenly, and the clamps hold the start and end
            // values. For 400 to 700: steps 0 and 1 are 400, step 31 is 550, and steps 61 and 62
            // are 700.
            float span = startSpan + (endSpan - startSpan) * Math.min(Math.max(step - 1, 0), moves) / moves;
            // The fingers sit on either side of x 400 at the same height, so only the distance
            // between them changes.
            coords[0].x = 400 - span / 2;
            coords[1].x = 400 + span / 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, step == 0 ? 1 : 2,
                    props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void pinchZoomsWithinCameraRange() {
        MainCameraActivity activity = TestDevice.startCameraScreen();
        Camera.Parameters params = TestDevice.camera(activity).getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        View preview = activity.findViewById(R.id.glSurfaceView);
        pinch(preview, 400, 700);
        int zoom = TestDevice.camera(activity).getParameters().getZoom();
        // Ranges rather than exact values: the test fixes only that a 300 px spread zooms in by 10
        // to 18 and a 100 px squeeze zooms back by 3 to 7.
        assertTrue("zoom " + zoom, zoom >= 10 && zoom <= 18);
        pinch(preview, 500, 400);
        int lower = TestDevice.camera(activity).getParameters().getZoom();
        assertTrue("zoom " + lower, lower >= zoom - 7 && lower <= zoom - 3);
        pinch(preview, 200, 900);
        // Pinches wider and narrower than the range can cover must stop at 30 and at 0, not go
        // past them.
        assertEquals(30, TestDevice.camera(activity).getParameters().getZoom());
        pinch(preview, 900, 200);
        assertEquals(0, TestDevice.camera(activity).getParameters().getZoom());
    }
}
