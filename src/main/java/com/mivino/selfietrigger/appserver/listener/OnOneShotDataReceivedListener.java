/*
 * Callback receiving the single preview frame from a one-shot camera request.
 */
package com.mivino.selfietrigger.appserver.listener;

import com.ragnarok.rxcamera.RxCameraData;

public interface OnOneShotDataReceivedListener {
    void onOneShotDataReceived(final RxCameraData cameraData);
}
