/*
 * Writes the raw capture bytes to a temporary media file off the main thread, decodes them back
 * into a bitmap, then saves that bitmap to the pictures folder through GPUImage. A progress bar is
 * shown before the work starts. Afterwards, on the main thread, the preview restarts if no bitmap
 * came out. Otherwise the save runs, and when GPUImage reports it saved, the temporary file is
 * deleted and the listener gets the path. finalBitmap and pictureFile carry state from the
 * background step to onPostExecute.
 */
package com.mivino.selfietrigger.camera.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.mivino.selfietrigger.camera.listener.OnImageSavedListener;
import com.mivino.selfietrigger.camera.utils.CameraLoader;
import com.mivino.selfietrigger.utilities.Constants;
import com.mivino.selfietrigger.utilities.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class SavePictureAsyncTask extends AsyncTask<byte[], Void, Void> {

    private Context mContext;
    private CameraLoader mCameraLoader;
    private GPUImage mGpuImage;
    private OnImageSavedListener mImageSavedListener;
    private ProgressBar mProgressBar;
    public static final String TAG = "SavePictureAsyncTask";
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Set only by doInBackground after a complete write. It stays null when file creation, writing
     * or decoding fails, which tells onPostExecute there is nothing to save.
     */
    private Bitmap finalBitmap;

    /**
     * Temporary file holding the raw bytes; it is deleted only once GPUImage reports the save.
     */
    private File pictureFile;

    public SavePictureAsyncTask(Context context, CameraLoader cameraLoader,
                                GPUImage gpuImage, OnImageSavedListener onImageSavedListener, ProgressBar progressBar)
    {
        this.mContext = context;
        this.mCameraLoader = cameraLoader;
        this.mGpuImage = gpuImage;
        this.mImageSavedListener = onImageSavedListener;
        this.mProgressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts. Here only the failure path hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first byte array passed to execute is written; any others are ignored.
     */
    @Override
    protected Void doInBackground(byte[]... cameraData) {

        // A null result means no file could be made, and the task ends with finalBitmap still
        // null.
        pictureFile = Utils.getOutputMediaFile(MEDIA_TYPE_IMAGE);

        if (pictureFile == null) {
            Log.i(TAG, "Error creating media file, check storage permissions");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(cameraData[0]);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.i(TAG, "File not found: " + e.getMessage());
                return null;
            } catch (IOException e) {
                Log.i(TAG, "Error accessing file: " + e.getMessage());
                return null;
            }

            // Decoding runs only after a whole write; a failed one leaves finalBitmap unset.
            finalBitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // With nothing to save, the live preview comes back and the thumbnail keeps its photo.
        if (finalBitmap == null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mCameraLoader.mCameraInstance.startPreview();
            return;
        }
        Log.i(TAG, "In Post execute " + finalBitmap.toString());

        // The name comes from the current time in milliseconds; for example, a time of 1234 gives
        // IMG_1234.jpg.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        // This path is rebuilt from Constants rather than taken from the uri GPUImage returns, and
        // it is what the listener receives.
        final String filePath = Constants.FOLDER_PATH + File.separator + fileName;

        // Deleting the temporary file and notifying the listener both wait for GPUImage's saved
        // callback.
        mGpuImage.saveToPictures(finalBitmap, Constants.FOLDER_NAME, fileName, new GPUImage.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                Log.i(TAG, "picture saved");
                pictureFile.delete();
                mImageSavedListener.onImageSaved(filePath);
            }
        });
    }
}
