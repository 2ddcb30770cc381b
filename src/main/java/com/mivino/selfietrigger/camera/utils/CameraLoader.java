/*
 * Owns the single Camera opened for the preview. onResume opens it and onPause releases it.
 * switchCamera releases the camera, flips the shared useBackCamera flag and opens again, so at
 * most one camera is held at a time. setUpCamera turns on continuous picture focus where the
 * camera offers it and works out the rotation GPUImage needs from the camera's mounting angle and
 * the display rotation.
 */
package com.mivino.selfietrigger.camera.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Opens the chosen camera and hands it to the GPUImage, which shows its preview on the
 * GLSurfaceView.
 */
public class CameraLoader {

    /**
     * Shared by every loader; switchCamera flips it.
     */
    public static boolean useBackCamera = true;
    /**
     * Null from onPause until the next onResume; ScaleGestureCallback reads this field directly.
     */
    public Camera mCameraInstance;
    private Activity mActivity;
    private GPUImage mGPUImage;

    public CameraLoader(Activity activity, GPUImage gpuImage, GLSurfaceView glSurfaceView) {
        mActivity = activity;
        mGPUImage = gpuImage;
    }

    public void onResume() {
        setUpCamera();
    }

    public void onPause() {
        releaseCamera();
    }

    public void switchCamera() {
        releaseCamera();
        useBackCamera = !useBackCamera;
        setUpCamera();
    }

    private void setUpCamera() {
        int facing = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Without a camera facing that way, the first camera opens.
        int cameraId = Math.max(0, CameraHelper.findCamera(facing));
        mCameraInstance = Camera.open(cameraId);
        Camera.Parameters parameters = mCameraInstance.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCameraInstance.setParameters(parameters);
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation returns a quarter-turn count from 0 to 3, so this gives 0, 90, 180 or 270.
        int displayDegrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Front cameras add the display angle and back cameras subtract it. A back camera mounted
        // at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0; a front camera mounted at
        // 270 with the display at 90 gives 360 % 360 = 0.
        int orientation = isFront ? (info.orientation + displayDegrees) % 360
                : (info.orientation - displayDegrees + 360) % 360;
        mGPUImage.setUpCamera(mCameraInstance, orientation, isFront, false);
    }

    private void releaseCamera() {
        if (mCameraInstance != null) {
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }
    }
}
