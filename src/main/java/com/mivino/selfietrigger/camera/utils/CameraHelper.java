package com.mivino.selfietrigger.camera.utils;

import android.content.Context;
import android.hardware.Camera;

/**
 * Tells which cameras the device has, from its camera info.
 */
public class CameraHelper {

    public CameraHelper(Context context) {
    }

    public boolean hasFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    public boolean hasBackCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
    }

    /**
     * The id of the first camera facing that way, or -1.
     */
    static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}
