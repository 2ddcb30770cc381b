/*
 * Callback receiving a captured, rotated photo along with its camera and requested save location.
 */
package com.mivino.selfietrigger.appserver.listener;

import android.graphics.Bitmap;

import com.ragnarok.rxcamera.RxCamera;

public interface OnPhotoClickedListener {
    void onPhotoClicked(Bitmap bitmap, RxCamera camera, String saveLocation);
}
