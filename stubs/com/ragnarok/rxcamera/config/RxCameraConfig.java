// Stand-in for the RxCamera library's camera config: which camera to open and its preview size.
package com.ragnarok.rxcamera.config;

import android.graphics.Point;

public class RxCameraConfig {

    public boolean isFaceCamera;
    public Point preferPreviewSize;

    public static class Builder {

        private final RxCameraConfig mConfig = new RxCameraConfig();

        public Builder useBackCamera() {
            mConfig.isFaceCamera = false;
            return this;
        }

        public Builder useFrontCamera() {
            mConfig.isFaceCamera = true;
            return this;
        }

        // Focus, frame rate and surface events are left to the camera's defaults.
        public Builder setAutoFocus(boolean autoFocus) {
            return this;
        }

        public Builder setPreferPreviewFrameRate(int minFrameRate, int maxFrameRate) {
            return this;
        }

        public Builder setPreferPreviewSize(Point size, boolean acceptSquarePreview) {
            mConfig.preferPreviewSize = size;
            return this;
        }

        public Builder setHandleSurfaceEvent(boolean handleSurfaceEvent) {
            return this;
        }

        public RxCameraConfig build() {
            return mConfig;
        }
    }
}
