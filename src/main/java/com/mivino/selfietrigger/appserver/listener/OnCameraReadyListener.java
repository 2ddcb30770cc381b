/*
 * Callback handed the camera once FastCameraService has opened, bound and started previewing it.
 */
package com.mivino.selfietrigger.appserver.listener;

import com.ragnarok.rxcamera.RxCamera;

public interface OnCameraReadyListener {
    void onCameraReady(RxCamera camera);
}
