package com.mivino.selfietrigger.camera.callback;

import android.hardware.Camera;
import android.view.ScaleGestureDetector;

import com.mivino.selfietrigger.camera.utils.CameraLoader;

/**
 * A pinch zooms the camera, kept between 0 and its maximum, where the camera supports zoom.
 */
public class ScaleGestureCallback extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final float ZOOM_SCALE_FACTOR = 30.0f;
    private CameraLoader mCameraLoader;

    public ScaleGestureCallback(CameraLoader cameraLoader) {
        mCameraLoader = cameraLoader;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Camera.Parameters params = mCameraLoader.mCameraInstance.getParameters();
        if (params.isZoomSupported()) {
            // Until the gesture has built up a whole step, false keeps the detector measuring from
            // the last span it accepted, so a finger's many small moves add up.
            int step = (int) (ZOOM_SCALE_FACTOR * detector.getScaleFactor() - ZOOM_SCALE_FACTOR);
            if (step == 0) {
                return false;
            }
            int value = params.getZoom() + step;
            params.setZoom(Math.max(0, Math.min(value, params.getMaxZoom())));
            mCameraLoader.mCameraInstance.setParameters(params);
        }
        return true;
    }
}
