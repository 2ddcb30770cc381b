/*
 * Camera operations a selfie screen drives: capture, switch, preview frame and zoom.
 */
package com.mivino.selfietrigger.camera;

public interface SelfieCamera {

    public void takePicture(String location);

    public void switchCamera();

    public void takePreview();

    public void setZoom(int zoomLevel);

}
