/*
 * Runs the triggering side of a remote camera link over nearby connections. It connects to
 * endpoints as they are discovered, asks the peer for preview frames and shows them rotated, and
 * sends photo commands chosen with a save-location spinner. Bytes payloads are read as text
 * commands, while file and stream payloads carry image data. That data becomes either a preview
 * frame or the final photo, depending on takePhotoRequest. Each shown frame requests the next, so
 * previews run as a request-reply loop that pauses while a photo is pending. The final photo is
 * saved as a JPEG, acknowledged to the peer and opened in the review screen.
 */
package com.mivino.selfietrigger.appclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.appcommon.CommonReviewPhotoActivity;
import com.mivino.selfietrigger.appcommon.tutorial.AppTutorialService;
import com.mivino.selfietrigger.connection.nearby.ConnectionState;
import com.mivino.selfietrigger.connection.nearby.ConnectionsService;
import com.mivino.selfietrigger.connection.nearby.listener.GoogleApiClientListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyConnectionListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyDataListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyDiscoveringListener;
import com.mivino.selfietrigger.connection.nearby.listener.NearbyEndpointListener;
import com.mivino.selfietrigger.utilities.CompressionUtils;
import com.mivino.selfietrigger.utilities.Utils;
import com.mivino.selfietrigger.utilities.messages.RemoteMessages;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.Payload;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.TimerTask;
import java.util.zip.DataFormatException;

public class TriggerNearbyActivity extends AppCompatActivity implements
        NearbyDiscoveringListener,
        NearbyEndpointListener,
        NearbyConnectionListener,
        NearbyDataListener, GoogleApiClientListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "TriggerActivity";
    private FloatingActionButton switchCameraTrigger;
    private TextView sendTrigger;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder mAlertDialogBuilder;
    private ConnectionsService mConnectionsService = ConnectionsService.getInstance();
    private AppTutorialService mAppTutorialService = AppTutorialService.getInstance();
    private Spinner mSavePhotoSpinner;
    private boolean OpenCVLoaded;
    private TextView mStatusTextView;
    private TimerTask mTimerTask;
    /**
     * Time of the last preview frame, or of onCreate before any frame; showPreviewFrame measures
     * the gap between frames against it.
     */
    private long previousTime;
    private long currentTime;
    private boolean isOnBluetooth;
    private Context mContext;
    private ImageView previewImageView;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetectorCompat mGestureDetector;
    private IntBuffer mGLRgbBuffer;
    /**
     * True while this device waits for a photo to save. It sends incoming image data to
     * showFinalPhoto instead of the preview, and it stops requestPreviewFrame from asking for more
     * frames.
     */
    public Boolean takePhotoRequest = false;
    /**
     * Flipped locally on each switch-camera click and never confirmed by the peer. It chooses a
     * 270 or 90 degree rotation for preview frames.
     */
    private Boolean mIsFrontCamera = false;
    private boolean isPreviewFrameRequested = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_trigger_nearby);
        mContext = this;
        mProgressDialog = new ProgressDialog(this);
        // Starting the clock here means the first frame's gap is measured from creation, so a
        // frame arriving within a second also hides the dialog.
        previousTime = System.currentTimeMillis();
        // The dialog stays up until a preview frame arrives less than a second after the last one,
        // or a final photo is shown.
        showProgress("Please wait initializing.");

        // This activity takes every callback role on the shared connection service, so the
        // service's events all come back here.
        mConnectionsService.setNearbyDiscoveringListener(this);
        mConnectionsService.setNearbyEndpointListener(this);
        mConnectionsService.setNearbyConnectionListener(this);
        mConnectionsService.setNearbyDataListener(this);
        mConnectionsService.setGoogleApiClientListener(this);
        mSavePhotoSpinner = (Spinner) findViewById(R.id.savePhotoSpinner);
        // Spinner positions 0, 1 and 2 of the save_location array map in order to the _BOTH,
        // _TRIGGER and _CAMERA commands sent below.
        ArrayAdapter<String> mSavePhotoSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, R.id.textView, getResources().getStringArray(R.array.save_location));
        mSavePhotoSpinner.setAdapter(mSavePhotoSpinnerAdapter);

        previewImageView = (ImageView) findViewById(R.id.imageView);
        mStatusTextView = (TextView) findViewById(R.id.statusTextView);
        // Tapping the preview acts as the send button; sendTrigger is only read at click time,
        // after it has been assigned below.
        previewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTrigger.performClick();
            }
        });
        sendTrigger = (TextView) findViewById(R.id.send_trigger);
        sendTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions 0 and 1 wait for a photo here. Position 2 leaves the flag false,
                // so preview frames keep flowing and no dialog is shown.
                takePhotoRequest = mSavePhotoSpinner.getSelectedItemPosition() != 2;
                // The preview is hidden behind the status text until showPreviewFrame receives
                // another frame and makes it visible again.
                previewImageView.setVisibility(View.INVISIBLE);
                mStatusTextView.setText("Saving Photo. Please wait ...");
                mStatusTextView.setVisibility(View.VISIBLE);
                switch (mSavePhotoSpinner.getSelectedItemPosition()) {
                    case 0:
                        // The message is TAKE_PHOTO's string form plus a suffix matching the
                        // spinner choice, sent as raw bytes.
                        mConnectionsService.send(Payload.fromBytes((RemoteMessages.TAKE_PHOTO + "_BOTH").getBytes()));
                        showProgress("Waiting for Picture.");
                        break;
                    case 1:
                        mConnectionsService.send(Payload.fromBytes((RemoteMessages.TAKE_PHOTO + "_TRIGGER").getBytes()));
                        showProgress("Waiting for Picture.");
                        break;
                    case 2:
                        mConnectionsService.send(Payload.fromBytes((RemoteMessages.TAKE_PHOTO + "_CAMERA").getBytes()));
                        break;
                }

            }
        });
        switchCameraTrigger = (FloatingActionButton) findViewById(R.id.img_switch_camera);
        switchCameraTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the command is sent, so the next frame's rotation changes
                // even if the peer does not switch.
                mIsFrontCamera = !mIsFrontCamera;
                mConnectionsService.send(Payload.fromBytes(RemoteMessages.SWITCH_CAMERA.toString().getBytes()));
            }
        });


    }

    private void setGestureDetector() {
        previewImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mScaleGestureDetector.onTouchEvent(event) || mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here pairs with the unregistration in onStop, so callbacks only reach a
        // started activity.
        mConnectionsService.getGoogleApiClient().registerConnectionCallbacks(this);
        mConnectionsService.getGoogleApiClient().registerConnectionFailedListener(this);
    }

    /**
     * This is called after each shown frame, so it drives the preview loop. While a photo is
     * pending no request goes out, and the loop resumes only once a preview frame or photo arrives
     * again.
     */
    public void requestPreviewFrame() {
        if (!takePhotoRequest) {
            mConnectionsService.send(Payload.fromBytes(RemoteMessages.SEND_PREVIEW.toString().getBytes()));
        }
    }


    @Override
    public void onBackPressed() {
        // The peer is told to leave only while a connection is up. This also runs when the peer
        // itself sent EXIT_REMOTE_SETUP, which is then echoed back before the activity closes.
        if (mConnectionsService.getState() == ConnectionState.CONNECTED) {
            mConnectionsService.send(Payload.fromBytes(RemoteMessages.EXIT_REMOTE_SETUP.toString().getBytes()));
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPreviewFrameRequested = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The shared client lets go of this activity; onStart registers it again.
        mConnectionsService.getGoogleApiClient().unregisterConnectionCallbacks(this);
        mConnectionsService.getGoogleApiClient().unregisterConnectionFailedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The one progress dialog is dismissed here rather than hidden, so it does not outlive the
        // activity's window.
        mProgressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status text is reset on every resume, though it only shows while the preview is
        // hidden.
        mStatusTextView.setText(getResources().getString(R.string.no_preview_text));
    }

    /**
     * Returns a new bitmap rotated about the origin, with filtering on. A quarter turn swaps the
     * sides, so a 640x480 frame becomes 480x640.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onConnected() {
        Log.v(TAG, "onConnected called");
    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * setState follows resetState, so UNKNOWN is the final state whatever resetState leaves
     * behind.
     */
    @Override
    public void onConnectionSuspended(int reason) {
        Log.w(TAG, String.format("onConnectionSuspended(reason=%s)", reason));
        mConnectionsService.resetState();
        mConnectionsService.setState(ConnectionState.UNKNOWN);
    }


    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDiscoveryFailed() {

    }

    @Override
    public void onEndpointDiscovered(ConnectionsService.Endpoint endpoint) {
        // Each discovered endpoint is connected to at once, with no user choice.
        mConnectionsService.connectToEndpoint(endpoint);
    }

    @Override
    public void onConnectionInitiated(ConnectionsService.Endpoint endpoint, ConnectionInfo connectionInfo) {
        // Every initiated connection is accepted without looking at connectionInfo.
        mConnectionsService.acceptConnection(endpoint);
    }

    @Override
    public void onEndpointConnected(ConnectionsService.Endpoint endpoint) {
        Toast.makeText(
                this, "Connected to : " + endpoint.getName(), Toast.LENGTH_SHORT).show();
        mConnectionsService.setState(ConnectionState.CONNECTED);
    }

    @Override
    public void onEndpointDisconnected(ConnectionsService.Endpoint endpoint) {
        Toast.makeText(
                this, "Disconnected from : " + endpoint.getName(), Toast.LENGTH_SHORT).show();
        // The state falls back to DISCOVERING only when no connected endpoint remains.
        if (mConnectionsService.getConnectedEndpoints().isEmpty()) {
            mConnectionsService.setState(ConnectionState.DISCOVERING);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionFailed(ConnectionsService.Endpoint endpoint) {

        // Retry with another discovered endpoint while still discovering
        if (mConnectionsService.getState() == ConnectionState.DISCOVERING && !mConnectionsService.getDiscoveredEndpoints().isEmpty()) {
            mConnectionsService.connectToEndpoint(ConnectionsService.pickRandomElem(mConnectionsService.getDiscoveredEndpoints()));
        }
    }

    @Override
    public void onReceive(ConnectionsService.Endpoint endpoint, Payload payload) {
        // Only bytes payloads are handled in this method; any other payload type is ignored here.
        switch (payload.getType()) {
            case Payload.Type.BYTES:
                try {
                    // Bytes are decoded as UTF-8 and compared against RemoteMessages string forms.
                    String bytesToString = new String(payload.asBytes(), "UTF-8");
                    actionOnMessageReceived(bytesToString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onCompleteFileReceived(ConnectionsService.Endpoint endpoint, File payloadFile) {

        if (payloadFile != null) {
            int size = (int) payloadFile.length();
            byte[] bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(payloadFile));
                buf.read(bytes, 0, bytes.length);
                buf.close();

                // A preview frame from a file is used as raw image bytes, while a final photo is
                // decompressed first.
                if (!takePhotoRequest) {
                    showPreviewFrame(bytes);
                } else {
                    showFinalPhoto(CompressionUtils.decompress(bytes));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DataFormatException e) {
                e.printStackTrace();
            }
            // The received file is deleted after handling, whether or not the read or decode
            // succeeded.
            payloadFile.delete();
        }
    }

    /**
     * Reads the stream to its end in 16 KB chunks. On an IOException it returns whatever was read
     * so far and leaves the stream open.
     */
    private byte[] createByteArrayFromInputStream(InputStream inputStream) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[16384];
        try {
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    @Override
    public void onCompleteStreamReceived(ConnectionsService.Endpoint endpoint, InputStream inputStream) {
        byte[] bytes = createByteArrayFromInputStream(inputStream);
        try {
            BufferedInputStream buf = new BufferedInputStream(inputStream);
            buf.read(bytes, 0, bytes.length);
            buf.close();

            // Stream data is decompressed in both branches, unlike file payloads, where preview
            // bytes are used raw.
            if (!takePhotoRequest) {
                showPreviewFrame(CompressionUtils.decompress(bytes));
            } else {
                showFinalPhoto(CompressionUtils.decompress(bytes));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * If the bytes do not decode to a bitmap, nothing happens: the dialog stays up and
     * takePhotoRequest stays true, so preview requests stay paused.
     */
    private void showFinalPhoto(byte[] bytes) {
        Bitmap bitmap = Utils.convertByteArrayToBitmap(bytes);
        if (bitmap != null) {
            hideProgress();
            takePhotoRequest = false;
            // With no output file, the photo is neither saved, acknowledged nor reviewed, though
            // the flag is already cleared.
            File pictureFile = Utils.getOutputMediaFile(Utils.MEDIA_TYPE_IMAGE);
            if (pictureFile != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    // The decoded bitmap is re-encoded as JPEG at quality 80 rather than written
                    // as received.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
                Intent i = new Intent(getApplicationContext(), CommonReviewPhotoActivity.class);
                i.putExtra("filePath", pictureFile.getAbsolutePath());
                // The peer gets PHOTO_RECEIVED before the review screen opens, with the saved path
                // passed as the filePath extra.
                mConnectionsService.send(Payload.fromBytes(RemoteMessages.PHOTO_RECEIVED.toString().getBytes()));
                startActivity(i);
                takePhotoRequest = false;

            }

        }
    }

    /**
     * Only EXIT_REMOTE_SETUP is acted on, handled as a back press; any other text is ignored.
     */
    public void actionOnMessageReceived(String action) {
        final String ACTION_ON_SERVER_CLOSED = RemoteMessages.EXIT_REMOTE_SETUP.toString();
        if (action.equals(ACTION_ON_SERVER_CLOSED)) {
            onBackPressed();
        }
    }

    private void showPreviewFrame(byte[] bytes) {
        currentTime = System.currentTimeMillis();
        // Frames under 1000 ms apart mark the link as fast and hide the dialog. For example,
        // frames at 5000 and 5600 ms give a 600 ms gap, while a gap of 1000 ms or more leaves the
        // dialog as it is.
        if (currentTime - previousTime < 1000) {
            isOnBluetooth = true;
            hideProgress();
        }
        previousTime = currentTime;

        // View changes are posted through runOnUiThread, so this method can run on any thread.
        if (previewImageView.getVisibility() == View.INVISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previewImageView.setVisibility(View.VISIBLE);
                    mStatusTextView.setVisibility(View.INVISIBLE);
                }
            });
        }
        // The next frame is requested before this one is decoded, and even if it fails to decode,
        // so the loop keeps going.
        requestPreviewFrame();
        final Bitmap bitmap = Utils.convertByteArrayToBitmap(bytes);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A frame that does not decode leaves the last one showing.
                if (bitmap == null) {
                    return;
                }
                // Front frames turn 270 degrees and back frames 90, based only on the local flag.
                if (mIsFrontCamera) {
                    previewImageView.setImageBitmap(RotateBitmap(bitmap, 270));
                } else {
                    previewImageView.setImageBitmap(RotateBitmap(bitmap, 90));
                }
            }
        });
    }


    /**
     * The single dialog is reused, and each call replaces its message.
     */
    public void showProgress(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    /**
     * Hiding rather than dismissing keeps the dialog ready for the next showProgress; onDestroy
     * dismisses it.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
    }


}
