// Stand-in for the RxCamera library: a small wrapper over android.hardware.Camera that opens the
// camera a config asks for and hands out its preview frames and pictures as rx Observables.
package com.ragnarok.rxcamera;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import com.ragnarok.rxcamera.action.RxCameraActionBuilder;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.request.RxCameraRequestBuilder;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxCamera {

    private final Camera mCamera;
    private final Camera.CameraInfo mInfo;
    private final RxCameraConfig mConfig;
    private boolean mOpen = true;
    private boolean mBindSurface;

    private RxCamera(Camera camera, Camera.CameraInfo info, RxCameraConfig config) {
        mCamera = camera;
        mInfo = info;
        mConfig = config;
    }

    /**
     * Opens the first camera facing the config's way, with its preferred preview size and the
     * preview turned for a portrait screen. Fails when no camera faces that way.
     */
    public static Observable<RxCamera> open(Context context, final RxCameraConfig config) {
        return Observable.fromCallable(new Callable<RxCamera>() {
            @Override
            public RxCamera call() {
                int facing = config.isFaceCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                        : Camera.CameraInfo.CAMERA_FACING_BACK;
                for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(id, info);
                    if (info.facing == facing) {
                        Camera camera = Camera.open(id);
                        Camera.Parameters params = camera.getParameters();
                        params.setPreviewSize(config.preferPreviewSize.x, config.preferPreviewSize.y);
                        camera.setParameters(params);
                        camera.setDisplayOrientation(config.isFaceCamera
                                ? (360 - info.orientation) % 360 : info.orientation);
                        return new RxCamera(camera, info, config);
                    }
                }
                throw new RuntimeException("No camera with facing " + facing);
            }
        });
    }

    public boolean isOpenCamera() {
        return mOpen;
    }

    /**
     * Shows the preview on the view's SurfaceTexture; a view without one yet stays unbound.
     */
    public Observable<RxCamera> bindTexture(final TextureView textureView) {
        return Observable.fromCallable(new Callable<RxCamera>() {
            @Override
            public RxCamera call() throws Exception {
                if (textureView.getSurfaceTexture() != null) {
                    mCamera.setPreviewTexture(textureView.getSurfaceTexture());
                    mBindSurface = true;
                }
                return RxCamera.this;
            }
        });
    }

    public boolean isBindSurface() {
        return mBindSurface;
    }

    public Observable<RxCamera> startPreview() {
        return Observable.fromCallable(new Callable<RxCamera>() {
            @Override
            public RxCamera call() {
                mCamera.startPreview();
                return RxCamera.this;
            }
        });
    }

    public RxCameraRequestBuilder request() {
        return new RxCameraRequestBuilder(mCamera, mInfo);
    }

    public RxCameraActionBuilder action() {
        return new RxCameraActionBuilder(mCamera);
    }

    public Camera getNativeCamera() {
        return mCamera;
    }

    public RxCameraConfig getConfig() {
        return mConfig;
    }

    /**
     * Stops the preview and releases the camera; false when it was already closed.
     */
    public boolean closeCamera() {
        if (!mOpen) {
            return false;
        }
        mOpen = false;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        return true;
    }

    /**
     * Closes the camera on subscribe and gives closeCamera's result.
     */
    public Observable<Boolean> closeCameraWithResult() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closeCamera();
            }
        });
    }
}
