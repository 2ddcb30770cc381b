/*
 * Callback receiving each frame delivered by a successive camera data request.
 */
package com.mivino.selfietrigger.appserver.listener;

import com.ragnarok.rxcamera.RxCameraData;

public interface OnSuccessiveDataReceivedListener {
    void onSuccessiveDataReceived(final RxCameraData cameraData);
}
