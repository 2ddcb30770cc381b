package com.mivino.selfietrigger;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.mivino.selfietrigger.appcommon.MainCameraActivity;
import com.mivino.selfietrigger.appcommon.fragment.CameraFragment;
import com.mivino.selfietrigger.appcommon.tutorial.AppTutorialService;
import com.mivino.selfietrigger.camera.utils.CameraLoader;
import com.mivino.selfietrigger.utilities.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The emulated phone that the tests run the app on: its cameras, the user's permission grants and
 * the main looper.
 */
public class TestDevice {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A back camera (id 0) and, when asked, a front one (id 1). */
    public static void addCameras(boolean withFront) {
        for (int facing = 0; facing < (withFront ? 2 : 1); facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(CameraFragment.CAMERA_PERMISSIONS);
    }

    public static MainCameraActivity startCameraScreen() {
        return cameraScreen().get();
    }

    /** A first run of the camera screen on a phone with both cameras and the permissions given. */
    public static ActivityController<MainCameraActivity> cameraScreen() {
        addCameras(true);
        grantPermissions();
        // Constants fixes the Pictures folder once per JVM: this test's storage goes there, emptied.
        ShadowEnvironment.setExternalStoragePublicDirectory(Constants.ROOT_FOLDER_FILE.getParentFile().toPath());
        File[] earlier = new File(Constants.FOLDER_PATH).listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        // The tutorial service is a process-wide singleton: start it over, as a new process would.
        AppTutorialService.getInstance().restart(app());
        ActivityController<MainCameraActivity> screen = Robolectric.buildActivity(MainCameraActivity.class).setup();
        idle();
        return screen;
    }

    public static Camera camera(MainCameraActivity activity) {
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera_fragment);
        return ((CameraLoader) ReflectionHelpers.getField(fragment, "mCameraLoader")).mCameraInstance;
    }

    /** Presses capture, ends the autofocus and waits, bounded, until the saving progress hides. */
    public static void takePhoto(MainCameraActivity activity) throws InterruptedException {
        Camera camera = camera(activity);
        activity.findViewById(R.id.button_capture).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        View progress = activity.findViewById(R.id.thumbnail_progress);
        for (int i = 0; i < 2000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(5);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The camera's sensor: takePicture hands the JPEG callback a real red picture of the set size.
     * As on a device, it fails while the preview is stopped, and stops the preview.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @RealObject
        Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            stopPreview();
            if (shutter != null) {
                shutter.onShutter();
            }
            Camera.Size size = mCamera.getParameters().getPictureSize();
            jpeg.onPictureTaken(jpeg(size.width, size.height, 0xffff0000), mCamera);
        }
    }
}
