// Stand-in for the RxCamera library's data item: a preview frame or picture and, for a picture,
// the matrix that turns it upright.
package com.ragnarok.rxcamera;

import android.graphics.Matrix;

public class RxCameraData {

    public byte[] cameraData;
    public Matrix rotateMatrix;

    public RxCameraData(byte[] cameraData, Matrix rotateMatrix) {
        this.cameraData = cameraData;
        this.rotateMatrix = rotateMatrix;
    }
}
