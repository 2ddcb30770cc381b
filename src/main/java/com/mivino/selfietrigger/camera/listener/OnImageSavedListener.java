package com.mivino.selfietrigger.camera.listener;

/**
 * Receives the path of a picture once it is saved.
 */
public interface OnImageSavedListener {
    void onImageSaved(String filePath);
}
