/*
 * Callback receiving each frame delivered by a periodic camera data request.
 */
package com.mivino.selfietrigger.appserver.listener;

import com.ragnarok.rxcamera.RxCameraData;

public interface OnPeriodicDataReceivedListener {
    void onPeriodicDataReceived(final RxCameraData cameraData);
}
