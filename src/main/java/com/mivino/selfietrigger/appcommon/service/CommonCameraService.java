/*
 * Takes a still photo with the camera held by a CameraLoader and hands the JPEG bytes to a
 * SavePictureAsyncTask, together with the GPUImage, thumbnail progress bar and save listener.
 * takePicture edits the camera parameters, applies them and then triggers the capture. The result
 * arrives in a callback, which starts the save task and switches the GL view to on-demand
 * rendering. The listener is stored apart from the constructor's values and is read only when that
 * callback runs.
 */
package com.mivino.selfietrigger.appcommon.service;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.ProgressBar;

import com.mivino.selfietrigger.camera.SelfieCamera;
import com.mivino.selfietrigger.camera.asyncTask.SavePictureAsyncTask;
import com.mivino.selfietrigger.camera.listener.OnImageSavedListener;
import com.mivino.selfietrigger.camera.utils.CameraLoader;
import com.mivino.selfietrigger.utilities.Utils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class CommonCameraService implements SelfieCamera
{
    private static String TAG = "CommonCameraService";

    private Context mContext;
    private CameraLoader mCameraLoader;

    private GPUImage mGpuImage;
    private GLSurfaceView mGlSurfaceView;
    private ProgressBar mThumbnailProgress;
    /**
     * The picture callback reads this when it fires, not when takePicture is called, so a listener
     * set between the two calls is the one the save task gets.
     */
    private OnImageSavedListener mImageSavedListener;

    public CommonCameraService(Context context, CameraLoader cameraLoader,
                               GPUImage gpuImage, GLSurfaceView glSurfaceView,
                               ProgressBar thumbnailProgress)
    {
        mCameraLoader = cameraLoader;
        mContext = context;
        mGpuImage = gpuImage;
        mGlSurfaceView = glSurfaceView;
        mThumbnailProgress = thumbnailProgress;
    }

    @Override
    public void switchCamera()
    {

    }

    @Override
    public void takePreview()
    {
    }

    @Override
    public void takePicture(String saveLocation)
    {
        // take the picture
        Camera.Parameters params = mCameraLoader.mCameraInstance.getParameters();
        // Asks for the captured image to be rotated 90 degrees from the sensor's natural
        // orientation; like the size below, it takes effect only at setParameters.
        params.setRotation(90);
        // 320x240 is asked for only when the camera lists it, as setParameters fails on a size it
        // lacks; otherwise the camera's own picture size stays.
        if (params.getSupportedPictureSizes().contains(mCameraLoader.mCameraInstance.new Size(320, 240)))
        {
            params.setPictureSize(320, 240);
        }

        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException here, before any picture is taken.
        Utils.getScreenDimensions((Activity) mContext);

        // The supported sizes come from a fresh Parameters read and are only logged. They do not
        // change the picture size chosen above.
        List<Camera.Size> supportedSizes = mCameraLoader.mCameraInstance.getParameters()
                .getSupportedPictureSizes();

        for(Camera.Size s : supportedSizes)
        {
            Log.i(TAG, "Supported: " + s.width + "x" + s.height);
        }

        // Rotation and the optional size reach the camera only here, just before the shot; if the
        // camera rejects them, setParameters throws and takePicture is never reached.
        mCameraLoader.mCameraInstance.setParameters(params);
        // Shutter and raw callbacks are null, so only the third (JPEG) callback runs, getting the
        // compressed image bytes once the capture finishes.
        mCameraLoader.mCameraInstance.takePicture(null, null,
                new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera)
                    {
                        new SavePictureAsyncTask(mContext, mCameraLoader, mGpuImage,
                                mImageSavedListener, mThumbnailProgress)
                                .execute(data);

                        // From here the GL view redraws only when a render is requested rather
                        // than continuously; this happens right after the save task is started.
                        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }
                });
    }

    @Override
    public void setZoom(int level)
    {

    }

    /**
     * Must run before a shot's callback fires for the listener to reach that shot's save task;
     * passing null clears it for later shots.
     */
    public void setOnImageSavedListener(OnImageSavedListener listener)
    {
        mImageSavedListener = listener;
    }
}
