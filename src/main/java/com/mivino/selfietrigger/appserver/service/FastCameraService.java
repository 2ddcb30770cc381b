/*
 * Wraps an RxCamera so callers can open the front or back camera onto a TextureView, pull preview
 * frames and capture photos. Each result arrives through a listener that must be set beforehand.
 * openCamera builds a config, then chains open, texture binding and preview start. It stores the
 * camera early in that chain and signals readiness on the main thread once preview is running. The
 * request and capture methods do nothing until checkCamera sees an open camera, so openCamera must
 * succeed first. switchCamera reopens nothing itself: it tells the switch listener which camera
 * name to open next, and that caller calls openCamera again.
 */
package com.mivino.selfietrigger.appserver.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

import com.mivino.selfietrigger.appserver.listener.OnCameraReadyListener;
import com.mivino.selfietrigger.appserver.listener.OnCameraSwitchListener;
import com.mivino.selfietrigger.appserver.listener.OnOneShotDataReceivedListener;
import com.mivino.selfietrigger.appserver.listener.OnPeriodicDataReceivedListener;
import com.mivino.selfietrigger.appserver.listener.OnPhotoClickedListener;
import com.mivino.selfietrigger.appserver.listener.OnSuccessiveDataReceivedListener;
import com.mivino.selfietrigger.camera.SelfieCamera;
import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.request.Func;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.List;

public class FastCameraService implements SelfieCamera {

    private static final String TAG = "CameraService";
    private Context mContext;
    /**
     * Assigned as soon as open emits, before binding and preview finish, and again when the chain
     * completes. checkCamera can therefore report a camera as open before its preview has started.
     */
    private RxCamera mCamera;
    /**
     * These two names are passed to openCamera and to the switch listener. Any string other than
     * BACK_CAMERA opens the front camera.
     */
    public static final String FRONT_CAMERA = "frontCamera";
    public static final String BACK_CAMERA = "backCamera";
    private TextureView mTextureView;
    private OnPeriodicDataReceivedListener mPeriodicDataReceivedListener;
    private OnSuccessiveDataReceivedListener mSuccessiveDataReceivedListener;
    private OnOneShotDataReceivedListener mOneShotDataReceivedListener;
    /**
     * Static, so the listener set through any instance is the one every instance uses for captured
     * photos.
     */
    private static OnPhotoClickedListener onPhotoClickedListener;
    private OnCameraReadyListener mCameraReadyListener;
    /**
     * Config from the latest openCamera call. isFrontCamera reads it, so it is null until
     * openCamera has run once.
     */
    private RxCameraConfig config;
    private OnCameraSwitchListener mCameraSwitchListener;

    public void setPeriodicDataReceivedListener(OnPeriodicDataReceivedListener mPeriodicDataReceivedListener)
    {
        this.mPeriodicDataReceivedListener = mPeriodicDataReceivedListener;
    }

    public void setSuccessiveDataReceivedListener(OnSuccessiveDataReceivedListener mSuccessiveDataReceivedListener)
    {
        this.mSuccessiveDataReceivedListener = mSuccessiveDataReceivedListener;
    }

    public void setOneShotDataReceivedListener(OnOneShotDataReceivedListener mOneShotDataReceivedListener)
    {
        this.mOneShotDataReceivedListener = mOneShotDataReceivedListener;
    }

    public void setPhotoClickedListener(OnPhotoClickedListener onPhotoClickedListener)
    {
        FastCameraService.onPhotoClickedListener = onPhotoClickedListener;
    }

    public void setCameraReadyListener(OnCameraReadyListener mCameraReadyListener)
    {
        this.mCameraReadyListener = mCameraReadyListener;
    }

    public void setCameraSwitchListener(OnCameraSwitchListener mCameraSwitchListener)
    {
        this.mCameraSwitchListener = mCameraSwitchListener;
    }

    /**
     * Only keeps the context and target view; no camera opens until openCamera is called.
     */
    public FastCameraService (Context context, TextureView textureView)
    {
        mContext = context;
        mTextureView = textureView;
    }

    /**
     * The name is compared with equals, so a null name throws. Only BACK_CAMERA selects the back
     * camera.
     */
    public void openCamera(String whichCamera)
    {
        if (whichCamera.equals(BACK_CAMERA))
        {
            // The two branches differ only in which camera they use. Both turn autofocus on,
            // prefer a frame rate range of 15 to 30 and a 320 by 240 preview, and let the library
            // handle surface events.
            config = new RxCameraConfig.Builder()
                    .useBackCamera()
                    .setAutoFocus(true)
                    .setPreferPreviewFrameRate(15, 30)
                    .setPreferPreviewSize(new Point(320, 240), false)
                    .setHandleSurfaceEvent(true)
                    .build();
        }
        else  // Default is front camera.
        {
            config = new RxCameraConfig.Builder()
                    .useFrontCamera()
                    .setAutoFocus(true)
                    .setPreferPreviewFrameRate(15, 30)
                    .setPreferPreviewSize(new Point(320, 240), false)
                    .setHandleSurfaceEvent(true)
                    .build();
        }

        Log.d(TAG, "config: " + config);

        // Each flatMap waits for the previous step's observable: open, then bind the texture, then
        // start the preview. A failure at any step skips straight to onError.
        RxCamera.open(mContext, config).flatMap(new Func1<RxCamera, Observable<RxCamera>>() {
            @Override
            public Observable<RxCamera> call(RxCamera rxCamera) {
                Log.d(TAG, "isopen: " + rxCamera.isOpenCamera() + ", thread: " + Thread.currentThread());
                mCamera = rxCamera;
                return rxCamera.bindTexture(mTextureView);
            }
        }).flatMap(new Func1<RxCamera, Observable<RxCamera>>() {
            @Override
            public Observable<RxCamera> call(RxCamera rxCamera) {
                Log.d(TAG, "isbindsurface: " + rxCamera.isBindSurface() + ", thread: " + Thread.currentThread());
                return rxCamera.startPreview();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RxCamera>() {
            @Override
            public void onCompleted() {
            }

            // Errors are only logged, so the ready listener is not called for a camera that failed
            // to open, bind or preview.
            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "open camera error: " + e.getMessage());
            }

            @Override
            public void onNext(RxCamera rxCamera) {
                // observeOn moved this callback to the main thread, so the ready listener runs
                // there and can touch views.
                mCamera = rxCamera;
                mCameraReadyListener.onCameraReady(mCamera);
                Log.d(TAG, "open camera success: " + mCamera);
            }
        });
    }

    /**
     * Does nothing unless checkCamera passes. The one-shot listener must already be set, because
     * it is called without a null check.
     */
    public void requestOneShot()
    {
        if (checkCamera())
        {
            mCamera.request().oneShotRequest().subscribe(new Action1<RxCameraData>() {
                @Override
                public void call(final RxCameraData rxCameraData) {
                    mOneShotDataReceivedListener.onOneShotDataReceived(rxCameraData);
                }
            });
        }

    }

    /**
     * Each frame emitted by the library's periodic request, given 150 as its argument, goes to the
     * periodic listener. Every call subscribes again, so two calls feed the same listener from two
     * streams.
     */
    public void requestPeriodicData()
    {
        if (checkCamera())
            mCamera.request().periodicDataRequest(150).subscribe(new Action1<RxCameraData>()
            {
                @Override
                public void call(final RxCameraData rxCameraData)
                {
                    mPeriodicDataReceivedListener.onPeriodicDataReceived(rxCameraData);
                }
            });
    }

    /**
     * Every frame of a successive request goes to the successive listener. As with the periodic
     * request, each call adds another subscription.
     */
    public void requestSuccessiveData()
    {
        if (checkCamera())
            mCamera.request().successiveDataRequest().subscribe(new Action1<RxCameraData>()
            {
                @Override
                public void call(final RxCameraData rxCameraData)
                {
                        Log.d(TAG, "periodic request, cameraData.length: " + rxCameraData.toString());
                        mSuccessiveDataReceivedListener.onSuccessiveDataReceived(rxCameraData);
                }
            });
    }

    @Override
    public void takePicture(final String saveLocation) {
        if (!saveLocation.equals(""))
        {
            if (checkCamera())
            {
                // Takes the fourth entry of the supported picture sizes, in whatever order the
                // driver lists them, or the last one when fewer are listed.
                List<Camera.Size> pictureSizes = mCamera.getNativeCamera().getParameters().getSupportedPictureSizes();
                // With six sizes listed, the index is min(3, 5) = 3, the fourth entry. With two
                // listed, it is min(3, 1) = 1, the last. An empty list gives -1, and get throws.
                Camera.Size captureSize =
                        pictureSizes.get(Math.min(3, pictureSizes.size() - 1));

                // Requests a capture at the chosen width and height. The Func is the library's
                // capture callback and here only logs.
                mCamera.request().takePictureRequest(true, new Func() {
                    @Override
                    public void call() {
                        Log.d(TAG, "Captured!");
                    }
                }, captureSize.width, captureSize.height, false)
                        .subscribe(new Action1<RxCameraData>() {
                            @Override
                            public void call(final RxCameraData cameraData) {
                                // Making a bitmap out of it to rotate it with the camera data's rotation matrix.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(cameraData.cameraData, 0, cameraData.cameraData.length);
                                // Runs the whole decoded image through the frame's rotation matrix
                                // into a new bitmap; only this rotated copy is passed on.
                                Bitmap retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), cameraData.rotateMatrix, false);

                                // Hands the rotated bitmap, the current camera and the unchanged
                                // saveLocation to the static listener.
                                onPhotoClickedListener.onPhotoClicked(retBitmap, mCamera, saveLocation);
                            }
                        }, new Action1<Throwable>() {
                            // A failed capture is only logged; no photo is handed on.
                            @Override
                            public void call(Throwable e) {
                                Log.d(TAG, "take picture error: " + e.getMessage());
                            }
                        });
            }
        }
    }

    @Override
    public void switchCamera() {
        // Reads the live camera's config, so a camera must already be open. It reports the side
        // opposite the current one and leaves reopening to the listener.
        if (mCamera.getConfig().isFaceCamera)
            mCameraSwitchListener.onCameraSwitch(BACK_CAMERA);
        else
            mCameraSwitchListener.onCameraSwitch(FRONT_CAMERA);
    }

    @Override
    public void takePreview() {
        // A preview here is one frame from requestOneShot, delivered to the one-shot listener.
        requestOneShot();
    }

    @Override
    public void setZoom(int zoomLevel)
    {
        // Passes the level straight to the library's smooth zoom. There is no checkCamera guard,
        // so a camera must already be open.
        mCamera.action().smoothZoom(zoomLevel);
    }

    public boolean checkCamera()
    {
        // True only when a camera object exists and the library reports it open.
        return (mCamera != null && mCamera.isOpenCamera());
    }

    public boolean isFrontCamera()
    {
        // Reads the config from the latest openCamera call rather than from the live camera, so it
        // answers as soon as openCamera has started.
        return config.isFaceCamera;
    }


}
