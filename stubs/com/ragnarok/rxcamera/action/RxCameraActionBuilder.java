// Stand-in for the RxCamera library's actions on an opened camera.
package com.ragnarok.rxcamera.action;

import android.hardware.Camera;

public class RxCameraActionBuilder {

    private final Camera mCamera;

    public RxCameraActionBuilder(Camera camera) {
        mCamera = camera;
    }

    /**
     * Sets the camera's zoom parameter at once.
     */
    public void smoothZoom(int zoom) {
        Camera.Parameters params = mCamera.getParameters();
        params.setZoom(zoom);
        mCamera.setParameters(params);
    }
}
