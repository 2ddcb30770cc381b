// Stand-in for the RxCamera library's requests: preview frames and pictures as Observables.
package com.ragnarok.rxcamera.request;

import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.SystemClock;

import com.ragnarok.rxcamera.RxCameraData;

import rx.Observable;
import rx.Subscriber;

public class RxCameraRequestBuilder {

    private final Camera mCamera;
    private final Camera.CameraInfo mInfo;

    public RxCameraRequestBuilder(Camera camera, Camera.CameraInfo info) {
        mCamera = camera;
        mInfo = info;
    }

    /**
     * The next preview frame, then completes.
     */
    public Observable<RxCameraData> oneShotRequest() {
        return frames(0, true);
    }

    /**
     * A preview frame at most every intervalMs, the first at once.
     */
    public Observable<RxCameraData> periodicDataRequest(long intervalMs) {
        return frames(intervalMs, false);
    }

    /**
     * Every preview frame.
     */
    public Observable<RxCameraData> successiveDataRequest() {
        return frames(0, false);
    }

    // The camera has one preview callback, so a new frame request replaces the one before.
    private Observable<RxCameraData> frames(final long intervalMs, final boolean once) {
        return Observable.create(new Observable.OnSubscribe<RxCameraData>() {
            @Override
            public void call(final Subscriber<? super RxCameraData> subscriber) {
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    private long mNextTime;

                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        long now = SystemClock.uptimeMillis();
                        if (subscriber.isUnsubscribed()) {
                            camera.setPreviewCallback(null);
                        } else if (now >= mNextTime) {
                            mNextTime = now + intervalMs;
                            // Cleared first, so a request made from onNext is kept.
                            if (once) {
                                camera.setPreviewCallback(null);
                            }
                            subscriber.onNext(new RxCameraData(data, null));
                            if (once) {
                                subscriber.onCompleted();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes a width x height picture (flash on if asked); its matrix turns it by the camera's
     * orientation, mirrored for the front camera. The preview restarts if continuePreview.
     */
    public Observable<RxCameraData> takePictureRequest(final boolean continuePreview, final Func shutterAction,
                                                       final int width, final int height, final boolean openFlash) {
        return Observable.create(new Observable.OnSubscribe<RxCameraData>() {
            @Override
            public void call(final Subscriber<? super RxCameraData> subscriber) {
                Camera.Parameters params = mCamera.getParameters();
                params.setPictureSize(width, height);
                if (openFlash) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                mCamera.setParameters(params);
                mCamera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        shutterAction.call();
                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        if (continuePreview) {
                            camera.startPreview();
                        }
                        Matrix matrix = new Matrix();
                        matrix.postRotate(mInfo.orientation);
                        if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            matrix.postScale(-1, 1);
                        }
                        subscriber.onNext(new RxCameraData(data, matrix));
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }
}
