/*
 * Callback told which camera name, front or back, to open next.
 */
package com.mivino.selfietrigger.appserver.listener;

public interface OnCameraSwitchListener {
    void onCameraSwitch(String cameraName);
}
