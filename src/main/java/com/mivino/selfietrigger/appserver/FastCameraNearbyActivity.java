/*
 * Runs the camera on the device being controlled remotely over Nearby Connections. It registers
 * itself for advertising, endpoint, connection and data events on the shared ConnectionsService,
 * and drives a FastCameraService through callbacks. Byte payloads from the remote are decoded as
 * UTF-8 commands in onReceive and dispatched by actionOnMessageReceived to preview, photo,
 * camera-switch, zoom, exit and photo-received handling. Preview frames are converted from 320x240
 * YUV into a JPEG temp file and sent as a file payload. Taken photos are written to a media file
 * and then, depending on the save location in the command, shown for review, compressed and sent,
 * or both; the camera opens in onResume and closes in onPause.
 */
package com.mivino.selfietrigger.appserver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.widget.Toast;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.appcommon.CommonReviewPhotoActivity;
import com.mivino.selfietrigger.appserver.listener.OnCameraReadyListener;
import com.mivino.selfietrigger.appserver.listener.OnCameraSwitchListener;
import com.mivino.selfietrigger.appserver.listener.OnOneShotDataReceivedListener;
import com.mivino.selfietrigger.appserver.listener.OnPhotoClickedListener;
import com.mivino.selfietrigger.appserver.service.FastCameraService;
import com.mivino.selfietrigger.connection.nearby.ConnectionState;
import com.mivino.selfietrigger.connection.nearby.ConnectionsService;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyAdvertisingListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyConnectionListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyDataListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyEndpointListener;
import com.mivino.selfietrigger.utilities.AutoFitTextureView;
import com.mivino.selfietrigger.utilities.CompressionUtils;
import com.mivino.selfietrigger.utilities.Constants;
import com.mivino.selfietrigger.utilities.Utils;
import com.mivino.selfietrigger.utilities.messages.RemoteMessages;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.Payload;
import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import rx.functions.Action1;

public class FastCameraNearbyActivity extends AppCompatActivity
        implements NearbyAdvertisingListener,
        NearbyEndpointListener,
        NearbyConnectionListener,
        NearbyDataListener {

    /**
     * Passed to Utils.getOutputMediaFile when a photo is taken, to ask for an image file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Shared singleton; onCreate registers this activity as its listener for all four Nearby event
     * kinds.
     */
    private ConnectionsService mConnectionsService = ConnectionsService.getInstance();
    private FastCameraService mCameraService;
    /**
     * Set only by the camera-ready callback, so it stays null until FastCameraService has opened a
     * camera; closeCamera checks for that.
     */
    private RxCamera mCamera;
    private AutoFitTextureView mTextureView;

    private final static String TAG = "CameraFastActivity";
    /**
     * One int per pixel of a 320x240 frame (76,800 entries), allocated on the first preview frame
     * and reused for every later one.
     */
    private IntBuffer mGLRgbBuffer;
    private OutputStream mOutputStream = null;
    private String mUserName;
    /**
     * Shown while a taken photo is being sent and hidden when the remote answers with
     * PHOTO_RECEIVED.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Last save location from the photo callback, read when PHOTO_RECEIVED arrives to decide
     * whether the review screen gets a file path.
     */
    private String mSaveLocation;
    /**
     * Path of the locally kept photo, set only for the CAMERA and BOTH save locations.
     */
    private String mFilePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_fast_camera_nearby);
        mTextureView = (AutoFitTextureView) findViewById(R.id.textureView);
        // A 240:320 ratio, i.e. 3:4.
        mTextureView.setAspectRatio(240, 320);
        mProgressDialog = new ProgressDialog(this);

        mConnectionsService.getConnectedEndpoints();
        // Registering here makes this activity the receiver of the service's callbacks while it is
        // shown.
        mConnectionsService.setNearbyAdvertisingListener(this);
        mConnectionsService.setNearbyEndpointListener(this);
        mConnectionsService.setNearbyConnectionListener(this);
        mConnectionsService.setNearbyDataListener(this);

        mCameraService = new FastCameraService(this, mTextureView);
        // Read from the launching intent under Constants.HOTSPOT_NAME; null if the extra is
        // absent.
        mUserName = getIntent().getStringExtra(Constants.HOTSPOT_NAME);

        // Keeps the opened RxCamera so the switch callback and closeCamera can close it later.
        mCameraService.setCameraReadyListener(new OnCameraReadyListener() {
            @Override
            public void onCameraReady(RxCamera rxCam) {
                mCamera = rxCam;
            }
        });

        // switchingCamera stays true unless the texture is ready and a peer is connected, and
        // while it is true onResume sends no preview frame. If the texture is not ready, the
        // surface listener takes over, and it always opens the back camera rather than the
        // requested face.
        mCameraService.setCameraSwitchListener(new OnCameraSwitchListener() {
            @Override
            public void onCameraSwitch(String cameraFace) {
                switchingCamera = true;
                // Closes the current camera before the other face is opened; mCamera must already
                // have been set by the ready callback.
                mCamera.closeCamera();
                if (mTextureView.isAvailable()) {
                    mCameraService.openCamera(cameraFace);
                    if (mConnectionsService.getState() == ConnectionState.CONNECTED) {
                        switchingCamera = false;
                        // Sends the remote a frame from the newly opened camera straight away.
                        mCameraService.requestOneShot();
                        Log.d(TAG, "preview sent after on pause true");
                    }
                } else {
                    mTextureView.setSurfaceTextureListener(surfaceTextureListener);
                    Log.d(TAG, "preview sent after on pause true");
                }
                Log.d(TAG, "Texture not available after resume ");
            }
        });

        mCameraService.setOneShotDataReceivedListener(new OnOneShotDataReceivedListener() {

            @Override
            public void onOneShotDataReceived(RxCameraData data) {

                // Convert the 320x240 YUV preview frame to RGBA and send it as a JPEG file
                try {
                    // Lazy allocation on the first frame; later frames only reset the buffer's
                    // position.
                    if (mGLRgbBuffer == null) {
                        mGLRgbBuffer = IntBuffer.allocate(320 * 240);
                    } else {
                        mGLRgbBuffer.clear();
                    }
                    // Width and height are fixed at 320x240, so the frame data must have that size
                    // to fill the buffer.
                    GPUImageNativeLibrary.YUVtoRBGA(data.cameraData, 320, 240, mGLRgbBuffer.array());
                    Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                    bmp.copyPixelsFromBuffer(mGLRgbBuffer);

                    // Written to a temp file in the default temp directory so it can be sent with
                    // Payload.fromFile, which the remote receives as a file payload.
                    File outputFile = File.createTempFile("tmp", "tmp");
                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    // Quality 80 on a 0 to 100 scale.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    outputStream.close();

                    Payload payload = Payload.fromFile(outputFile);
                    mConnectionsService.send(payload);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        mCameraService.setPhotoClickedListener(new OnPhotoClickedListener() {
            @Override
            public void onPhotoClicked(Bitmap photoBitmap, RxCamera rxCamera, String saveLocation) {
                mSaveLocation = saveLocation;
                // If no media file can be obtained the photo is dropped and none of the
                // save-location handling runs.
                File pictureFile = Utils.getOutputMediaFile(MEDIA_TYPE_IMAGE);
                if (pictureFile != null) {
                    pictureFileTemp = pictureFile;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(pictureFile);
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();

                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }

                    photoClicked = true;
                    // An empty location comes from a TAKE_PHOTO message without a third field; the
                    // JPEG stays in the media file and nothing more happens.
                    if (!saveLocation.equals("")) {
                        switch (saveLocation) {
                            // Keep only: register the file with the gallery and open the review
                            // screen with request code 100.
                            case "CAMERA":
                                Toast.makeText(getApplicationContext(), "Saved Photo", Toast.LENGTH_SHORT).show();
                                Utils.refreshGalleryToShowImages(getApplicationContext(), pictureFileTemp.getAbsolutePath());
                                mFilePath = pictureFile.getAbsolutePath();
                                Intent i = new Intent(getApplicationContext(), CommonReviewPhotoActivity.class);
                                i.putExtra("filePath", pictureFile.getAbsolutePath());
                                startActivityForResult(i, 100);
                                break;
                            // Send only: the local JPEG is deleted, then the bitmap's bytes are
                            // compressed with CompressionUtils and sent as a file payload, with
                            // progress shown until PHOTO_RECEIVED.
                            case "TRIGGER":
                                File photoToBeDeleted = new File(pictureFileTemp.getAbsolutePath());
                                photoToBeDeleted.delete();

                                try {
                                    File outputFile = File.createTempFile("tmp", "tmp");
                                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                                    byte[] photoBitmapByteArray = Utils.convertBitmapToByteArray(photoBitmap);
                                    // The remote receives these compressed bytes, not the JPEG
                                    // written above.
                                    byte[] compressedPhotoByteArray = CompressionUtils.compress(photoBitmapByteArray);
                                    outputStream.write(compressedPhotoByteArray);
                                    outputStream.close();
                                    showProgress("Sending picture to remote.");
                                    Payload payload = Payload.fromFile(outputFile);
                                    mConnectionsService.send(payload);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            // Keep and send: the JPEG stays in the gallery and the compressed
                            // bytes are sent. mFilePath lets the review screen opened on
                            // PHOTO_RECEIVED show the local file.
                            case "BOTH":
                                Toast.makeText(getApplicationContext(), "Saved Photo", Toast.LENGTH_SHORT).show();
                                Utils.refreshGalleryToShowImages(getApplicationContext(), pictureFileTemp.getAbsolutePath());
                                try {
                                    File outputFile = File.createTempFile("tmp", "tmp");
                                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                                    byte[] photoBitmapByteArray = Utils.convertBitmapToByteArray(photoBitmap);
                                    byte[] compressedPhotoByteArray = CompressionUtils.compress(photoBitmapByteArray);
                                    outputStream.write(compressedPhotoByteArray);
                                    outputStream.close();
                                    mFilePath = pictureFile.getAbsolutePath();
                                    showProgress("Sending picture to remote.");
                                    Payload payload = Payload.fromFile(outputFile);
                                    mConnectionsService.send(payload);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

    }


    /**
     * Used when the texture is not ready yet; only the available event acts, and it always opens
     * the back camera.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                              int width, int height) {
            mCameraService.openCamera(FastCameraService.BACK_CAMERA);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Same file as pictureFile in the photo callback, used for the gallery refresh and the TRIGGER
     * deletion.
     */
    private File pictureFileTemp;
    /**
     * While true, onResume and its delayed task skip the preview request.
     */
    private boolean switchingCamera = false;
    private boolean photoClicked = false;

    @Override
    protected void onResume() {
        super.onResume();
        // With a ready texture, the camera with the last used face is reopened at once.
        if (mTextureView.isAvailable()) {
            if (mCameraService.isFrontCamera())
                mCameraService.openCamera(FastCameraService.FRONT_CAMERA);
            else
                mCameraService.openCamera(FastCameraService.BACK_CAMERA);
            // A connected remote gets a fresh frame after resume, unless a camera switch is still
            // in progress.
            if (mConnectionsService.getState() == ConnectionState.CONNECTED && !switchingCamera) {
                mCameraService.requestOneShot();
                Log.d(TAG, "preview sent after on pause true");
            }

        } else {
            // Otherwise the camera opens once the surface appears, via the surface listener.
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
            Log.d(TAG, "preview sent after on pause true");
            Handler handler = new Handler();
            // Waits a fixed 5000 ms so the surface listener has time to open the camera before the
            // preview request. Connection state and switchingCamera are checked again when the
            // task runs, not when it is posted.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mConnectionsService.getState() == ConnectionState.CONNECTED && !switchingCamera) {
                        mCameraService.requestOneShot();
                        Log.d(TAG, "preview sent after on pause true");
                    }
                }
            }, 5000);
        }
        Log.d(TAG, "Texture not available after resume ");
    }

    @Override
    public void onBackPressed() {
        // Tells a connected remote to leave its setup screen before this activity finishes.
        if (mConnectionsService.getState() == ConnectionState.CONNECTED) {
            String exitSetupMessage = RemoteMessages.EXIT_REMOTE_SETUP.toString();
            mConnectionsService.send(Payload.fromBytes(exitSetupMessage.getBytes()));
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume opens it
        // again.
        closeCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        mProgressDialog.dismiss();
    }

    public void closeCamera() {
        if (null != mCamera) {
            // Closing is asynchronous; the subscriber only logs whether it succeeded.
            mCamera.closeCameraWithResult().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    Log.d(TAG, "close camera finished, success: " + aBoolean);
                }
            });
        }
    }

    @Override
    public void onAdvertisingStarted() {

    }

    @Override
    public void onAdvertisingFailed() {

    }

    /**
     * Branches are tried in order and the first match wins; SEND_PREVIEW and SWITCH_CAMERA need an
     * exact match, the others only need to be contained in the message. The intent is used only in
     * the PHOTO_RECEIVED branch.
     */
    public void actionOnMessageReceived(String message) {
        Intent intent = new Intent(getApplicationContext(), CommonReviewPhotoActivity.class);
        if (message.equals(RemoteMessages.SEND_PREVIEW.toString())) {
            mCameraService.takePreview();
        } else if (message.contains(RemoteMessages.TAKE_PHOTO.toString())) {
            // The save location is the third underscore-separated field; for example, X_Y_TRIGGER
            // gives TRIGGER, and anything after a fourth underscore is ignored.
            if (message.split("_").length > 2) {
                String saveLocation = message.split("_")[2];
                mCameraService.takePicture(saveLocation);
            } else {
                mCameraService.takePicture("");
            }
        } else if (message.equals(RemoteMessages.SWITCH_CAMERA.toString())) {
            mCameraService.switchCamera();
        } else if (message.contains(RemoteMessages.SET_ZOOM.toString())) {
            // The zoom level is the third underscore-separated field. A missing or non-numeric
            // level is logged and the message is dropped, so a bad command never reaches the
            // camera.
            String[] zoomParts = message.split("_");
            if (zoomParts.length > 2) {
                try {
                    int zoomLevel = Integer.parseInt(zoomParts[2]);
                    mCameraService.setZoom(zoomLevel);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Ignoring zoom message with invalid level: " + message);
                }
            } else {
                Log.w(TAG, "Ignoring zoom message without level: " + message);
            }
        } else if (message.contains(RemoteMessages.EXIT_REMOTE_SETUP.toString())) {
            onBackPressed();
        } else if (message.contains(RemoteMessages.PHOTO_RECEIVED.toString())) {
            hideProgress();
            // For BOTH the review screen gets the local file path; for other locations it opens
            // without one. Request code 101.
            if ("BOTH".equals(mSaveLocation)) {
                intent.putExtra("filePath", mFilePath);
            }
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onEndpointDiscovered(ConnectionsService.Endpoint endpoint) {
        // Connects to any endpoint that is discovered, without checking its name.
        mConnectionsService.connectToEndpoint(endpoint);
    }

    @Override
    public void onEndpointConnected(ConnectionsService.Endpoint endpoint) {
        // Marks the shared service CONNECTED, the state that the preview and back-press code
        // check.
        mConnectionsService.setState(ConnectionState.CONNECTED);
    }

    @Override
    public void onEndpointDisconnected(ConnectionsService.Endpoint endpoint) {
        Toast.makeText(this, "Disconnected from : " + endpoint.getName(), Toast.LENGTH_SHORT).show();
        // Returns to ADVERTISING only once no connected endpoint is left, so losing one of several
        // peers keeps CONNECTED.
        if (mConnectionsService.getConnectedEndpoints().isEmpty()) {
            mConnectionsService.setState(ConnectionState.ADVERTISING);
        }
    }

    @Override
    public void onConnectionInitiated(ConnectionsService.Endpoint endpoint, ConnectionInfo connectionInfo) {
        // Every incoming connection is accepted without checking connectionInfo.
        mConnectionsService.acceptConnection(endpoint);
    }

    @Override
    public void onConnectionFailed(ConnectionsService.Endpoint endpoint) {
        // While discovering, a failed connection is retried with a random discovered endpoint,
        // which may be the one that just failed; if none are known, nothing is retried.
        if (mConnectionsService.getState() == ConnectionState.DISCOVERING) {
            if (!mConnectionsService.getDiscoveredEndpoints().isEmpty()) {
                mConnectionsService.connectToEndpoint(ConnectionsService.pickRandomElem(mConnectionsService.getDiscoveredEndpoints()));
            }
        }

    }

    @Override
    public void onReceive(ConnectionsService.Endpoint endpoint, Payload payload) {
        // Only byte payloads act as commands; file and stream payloads reach the empty callbacks
        // below.
        switch (payload.getType()) {
            case Payload.Type.BYTES:
                try {
                    // The bytes are read as UTF-8, the charset onBackPressed relies on as the
                    // platform default when it encodes its message.
                    String action = new String(payload.asBytes(), "UTF-8");
                    actionOnMessageReceived(action);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCompleteFileReceived(ConnectionsService.Endpoint endpoint, File payload) {

    }

    @Override
    public void onCompleteStreamReceived(ConnectionsService.Endpoint endpoint, InputStream inputStream) {

    }

    /**
     * Reuses the single dialog created in onCreate, replacing its message each time.
     */
    public void showProgress(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            // hide() keeps the dialog for the next send; onDestroy dismisses it for good.
            mProgressDialog.hide();
        }
    }
}
