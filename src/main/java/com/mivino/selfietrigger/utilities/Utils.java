/*
 * Static helpers for the camera screens: a full-screen window, naming the next photo file, telling
 * the media scanner about a file, the screen size, and JPEG encoding and decoding of bitmaps.
 */
package com.mivino.selfietrigger.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Utils {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Full screen; call before setContentView.
     */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A new IMG_<millis>.jpg in Constants.FOLDER_PATH for MEDIA_TYPE_IMAGE, the folder made when
     * missing; null when it can't be made or for another type.
     */
    public static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Constants.FOLDER_PATH);
        // The folder is checked before the type, so it is created even when the type is then
        // refused.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        // Names come from the clock in milliseconds, so two calls in the same millisecond give the
        // same file.
        return new File(mediaStorageDir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static void refreshGalleryToShowImages(Context context, String filePath) {
        // Asks the media scanner to rescan one file, so the gallery picks up a new photo or drops
        // a deleted one.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    public static Point getScreenDimensions(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is still lossy JPEG, so decoding these bytes gives close but not identical
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap convertByteArrayToBitmap(byte[] bytes) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
