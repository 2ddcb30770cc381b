/*
 * Runs the app's camera screen: a GPUImage-filtered live preview on a GLSurfaceView, a horizontal
 * strip of filters, capture, flash and switch-camera buttons, a thumbnail of the last saved photo,
 * and a button that sets up a nearby streaming role. onCreateView builds the views, the filter
 * list and the tutorial overlay. onResume opens the camera when the permissions are held, and
 * onRequestPermissionsResult opens it once every one is granted. openCamera then creates the
 * loader, the service, the gesture detectors and the image-saved callback. The camera fields stay
 * null until openCamera runs, and the capture and flash handlers check for that.
 */
package com.mivino.selfietrigger.appcommon.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.appcommon.CommonReviewPhotoActivity;
import com.mivino.selfietrigger.appcommon.MainCameraActivity;
import com.mivino.selfietrigger.appcommon.adapters.FilterRecyclerViewAdapter;
import com.mivino.selfietrigger.appcommon.callback.FilterRecyclerViewItemClickListener;
import com.mivino.selfietrigger.appcommon.service.CommonCameraService;
import com.mivino.selfietrigger.appcommon.tutorial.AppTutorialService;
import com.mivino.selfietrigger.camera.callback.CameraGestureCallback;
import com.mivino.selfietrigger.camera.callback.ScaleGestureCallback;
import com.mivino.selfietrigger.camera.listener.OnImageSavedListener;
import com.mivino.selfietrigger.camera.utils.CameraHelper;
import com.mivino.selfietrigger.camera.utils.CameraLoader;
import com.mivino.selfietrigger.connection.ConnectionListener;
import com.mivino.selfietrigger.connection.nearby.ConnectionState;
import com.mivino.selfietrigger.connection.nearby.ConnectionsService;
import com.mivino.selfietrigger.utilities.GPUImageFilterTools;
import com.mivino.selfietrigger.utilities.PermissionManager;
import com.mivino.selfietrigger.utilities.PreferenceManager;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class CameraFragment extends Fragment implements View.OnClickListener {
    private static String TAG = CameraFragment.class.getName();
    /**
     * Request code for the review screen; onActivityResult only acts on results carrying it.
     */
    public static int REVIEW_ACTIVITY_CODE = 111;
    public static final int CAMERA_PERMISSIONS_CODE = 121;
    /**
     * onResume checks this whole set, and onRequestPermissionsResult needs a result for each
     * entry, matched by index, before it opens the camera.
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.INTERNET,

            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Shared tutorial service; its start method returns a view to overlay, or null when there is
     * nothing to show.
     */
    private AppTutorialService mAppTutorialService = AppTutorialService.getInstance();

    private RecyclerView filterRecyclerView;
    private FloatingActionButton mStreamCamera_fab;
    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private GPUImage mGPUImage;
    private ImageView mThumbnail_iv;
    private ProgressBar mThumbnail_progress;
    private GLSurfaceView mGLSurfaceView;

    /**
     * Currently applied filter, null until the first pick from the strip; switchFilterTo compares
     * against its class.
     */
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterList filterList;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    /**
     * These three are created in openCamera and replaced on each call, so they are null until the
     * permissions are granted.
     */
    private CommonCameraService mCameraService;
    private CameraLoader mCameraLoader;
    private CameraHelper mCameraHelper;
    /**
     * Shared connection service; its state decides whether the streaming dialog requests a
     * connection or starts advertising or discovering.
     */
    private ConnectionsService mConnectionsService = ConnectionsService.getInstance();

    private CoordinatorLayout mOuterContainer_cl;
    private String mUserName;
    /**
     * Starts false, so the first flash press turns the flash on.
     */
    private Boolean flashState = false;

    /**
     * Kept so that openCamera, which runs after onCreateView, can find the switch-camera button.
     */
    private View mRootView;

    private ConnectionListener mHotspotListener = new ConnectionListener() {
        @Override
        public void onStarted() {
            // TODO: update UI
        }

        @Override
        public void onStopped() {
            // TODO: update UI
        }

        @Override
        public void onConnected() {
            // TODO: update ui
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frament_camera, container, false);
        mRootView = rootView;
        // Stored user name, or null when none has been saved.
        mUserName = PreferenceManager.getPreferences(getActivity()).getString(PreferenceManager.Keys.USERNAME.toString(), null);
        // Each new view starts on the back camera.
        CameraLoader.useBackCamera = true;
        mOuterContainer_cl = (CoordinatorLayout) rootView.findViewById(R.id.outerContainer);
        mGLSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.glSurfaceView);

        rootView.findViewById(R.id.button_capture).setOnClickListener(this);
        rootView.findViewById(R.id.flash).setOnClickListener(this);

        this.mThumbnail_iv = (ImageView) rootView.findViewById(R.id.imageView);
        this.mThumbnail_progress = (ProgressBar) rootView.findViewById(R.id.thumbnail_progress);
        // Hidden until a photo is saved or a review result supplies one.
        mThumbnail_iv.setVisibility(View.INVISIBLE);

        mThumbnail_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent i = new Intent(getActivity(), CommonReviewPhotoActivity.class);
                // The tag holds the path of the last saved or edited photo; with no tag the review
                // screen is started without a path.
                String filePath = (String) mThumbnail_iv.getTag();
                if (filePath != null) {
                    i.putExtra("filePath", filePath);
                }

                // Started through the fragment so the result comes back to this fragment's
                // onActivityResult.
                CameraFragment.this.startActivityForResult(i, REVIEW_ACTIVITY_CODE);
            }
        });

        mGPUImage = new GPUImage(getActivity());
        // Filters set on this GPUImage are applied to what the surface renders, including the live
        // preview.
        mGPUImage.setGLSurfaceView(mGLSurfaceView);
        // The same list backs the adapter and the click handler, so an item's position indexes its
        // filters entry.
        filterList = GPUImageFilterTools.getFiltersList();
        // RecyclerView Filter Setup
        filterRecyclerView = (RecyclerView) rootView.findViewById(R.id.filters_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(layoutManager);
        FilterRecyclerViewAdapter filterRecyclerViewAdapter = new FilterRecyclerViewAdapter(getActivity(), filterList, getActivity().getLayoutInflater());
        filterRecyclerView.setAdapter(filterRecyclerViewAdapter);
        filterRecyclerView.addOnItemTouchListener(new FilterRecyclerViewItemClickListener(getActivity(), new FilterRecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each tap builds a fresh filter instance; switchFilterTo drops it when its class
                // matches the current one.
                GPUImageFilter filter = GPUImageFilterTools.createFilterForType(CameraFragment.this.getActivity(), CameraFragment.this.filterList.filters.get(position));
                switchFilterTo(filter);
            }
        }));

        mStreamCamera_fab = (FloatingActionButton) rootView.findViewById(R.id.stream_camera);
        mStreamCamera_fab.setOnClickListener(this);

        // The tutorial view is removed from its parent (this container, or the one of an earlier
        // view) before being added, so it sits last, on top; a failure to attach it is only printed.
        View tutorialTextView = mAppTutorialService.start(getActivity());
        if (tutorialTextView != null) {
            try {
                if (tutorialTextView.getParent() != null) {
                    ((ViewGroup) tutorialTextView.getParent()).removeView(tutorialTextView);
                }
                mOuterContainer_cl.addView(tutorialTextView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // When any permission is missing, the camera is not opened here and the permissions are
        // requested instead.
        if (!PermissionManager.checkPermissions(getActivity(), CAMERA_PERMISSIONS)) {
            PermissionManager.requestPermissions(getActivity(), CAMERA_PERMISSIONS, CAMERA_PERMISSIONS_CODE);
        } else {
            openCamera();
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // The loader is null when the camera was never opened, for example while the permissions
        // are still missing.
        if (mCameraLoader != null) {
            mCameraLoader.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera-permission branch uses this flag to decide anything; the hotspot branch
        // just logs.
        boolean requestsGranted = true;

        if (requestCode == CAMERA_PERMISSIONS_CODE) {

            // A result array of another length, for instance an empty one from a cancelled
            // request, counts as not granted, so openCamera does not run.
            requestsGranted = grantResults.length == CAMERA_PERMISSIONS.length;
            // Example: seven results with one PERMISSION_DENIED set the flag to false, so the
            // camera stays closed until a later resume finds every permission held.
            if (grantResults.length == CAMERA_PERMISSIONS.length) {
                for (int i = 0; i < CAMERA_PERMISSIONS.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        requestsGranted = false;
                    }
                }
            }

            if (requestsGranted) {
                openCamera();
            }

        } else if (requestCode == PermissionManager.HOTSPOT_PERMISSION_CODE) {

            // Hotspot permission results are only logged one by one, with a log line per
            // permission.
            if (grantResults.length == PermissionManager.HOTSPOT_PERMISSIONS.length) {
                for (int i = 0; i < PermissionManager.HOTSPOT_PERMISSIONS.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.i(TAG, PermissionManager.HOTSPOT_PERMISSIONS[i] + " : denied");
                        requestsGranted = false;
                    } else {
                        Log.i(TAG, PermissionManager.HOTSPOT_PERMISSIONS[i] + " : granted");
                    }
                }
            }
        }
    }

    /**
     * The first call always applies its filter. After that a filter is applied only when it is
     * non-null and of another class, so tapping the same filter type twice changes nothing. Each
     * applied filter gets a new adjuster.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the review screen is handled.
        if(requestCode == REVIEW_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            Boolean isDeleted = data.getBooleanExtra("isDeleted", false);
            // A deleted photo only hides the thumbnail; its tag is left as it was.
            if (isDeleted) {
                this.mThumbnail_iv.setVisibility(View.INVISIBLE);
            }

            String filePath = data.getStringExtra("newFilePath");
            // An edited photo replaces the thumbnail image and tag, so the next tap opens the new
            // file.
            if (filePath != null) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                mThumbnail_iv.setImageBitmap(imageBitmap);
                mThumbnail_iv.setTag(filePath);
            }
        }
    }

    private void openCamera() {
        // Runs on every resume that finds the permissions held, building a new helper, loader and
        // service each time.
        mCameraHelper = new CameraHelper(getActivity());
        mCameraLoader = new CameraLoader(getActivity(), mGPUImage, mGLSurfaceView);
        mCameraService = new CommonCameraService(getActivity(), mCameraLoader, mGPUImage, mGLSurfaceView, mThumbnail_progress);
        View cameraSwitchView = mRootView.findViewById(R.id.img_switch_camera);
        cameraSwitchView.setOnClickListener(this);

        // Switching only makes sense with both a front and a back camera, so the button is hidden
        // otherwise.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            cameraSwitchView.setVisibility(View.GONE);
        }

        // Opens the camera through the loader; onPause calls the loader's onPause to match.
        mCameraLoader.onResume();

        // The detectors are bound to this loader and service, so they are rebuilt along with them.
        mGestureDetector = new GestureDetectorCompat(getActivity(), new CameraGestureCallback(getActivity(), mCameraLoader, mOuterContainer_cl, mCameraService));
        mScaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureCallback(mCameraLoader));

        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reports the event as handled when a detector consumes it. Because of
                // short-circuiting, the scale detector only sees events the gesture detector did
                // not consume.
                return (mGestureDetector.onTouchEvent(event) ||
                        mScaleGestureDetector.onTouchEvent(event) ||
                        mScaleGestureDetector.onTouchEvent(event));
            }
        });

        // Called once the service has saved a picture. It replaces the progress bar with the new
        // thumbnail, stores the file path for the review screen and resumes the preview.
        mCameraService.setOnImageSavedListener(new OnImageSavedListener() {
            @Override
            public void onImageSaved(String filePath) {

                // let camera preview continue
                CameraFragment.this.mThumbnail_progress.setVisibility(View.INVISIBLE);
                Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                CameraFragment.this.mThumbnail_iv.setImageBitmap(imageBitmap);
                CameraFragment.this.mThumbnail_iv.setVisibility(View.VISIBLE);
                CameraFragment.this.mThumbnail_iv.setTag(filePath);
                // Android's Camera stops the preview after taking a picture, so it is restarted
                // here, and the surface goes back to continuous rendering.
                CameraFragment.this.mCameraLoader.mCameraInstance.startPreview();
                CameraFragment.this.mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_switch_camera:
                // This button's listener is only set in openCamera, so the loader exists by the
                // time it is clicked.
                mCameraLoader.switchCamera();
                break;

            case R.id.button_capture:
                // Without the permissions no camera is open, so nothing is taken.
                if (mCameraLoader == null) {
                    break;
                }
                // Outside continuous-picture focus mode the camera autofocuses first, and the
                // picture is taken in the callback whether focusing succeeded or not; in
                // continuous mode it is taken at once.
                if (!(mCameraLoader.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))) {
                    mCameraLoader.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            mCameraService.takePicture("");
                        }
                    });
                } else {
                    mCameraService.takePicture("");
                }
                break;

            case R.id.flash:
                // Without the permissions no camera is open, and the flash state stays as it is.
                if (mCameraLoader == null) {
                    break;
                }
                // Each press flips the stored flash state, swaps the button icon to match and
                // applies the mode to the camera.
                flashState = !flashState;
                // Reads the current parameters, changes only the flash mode and writes them back,
                // so other settings are kept.
                Camera.Parameters flashParams = mCameraLoader.mCameraInstance.getParameters();

                if (flashState) {
                    ((FloatingActionButton) v).setImageResource(R.drawable.flash_on);
                    flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    ((FloatingActionButton) v).setImageResource(R.drawable.flash_off);
                    flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                }
                mCameraLoader.mCameraInstance.setParameters(flashParams);
                break;

            case R.id.stream_camera:
                // Forces the back camera before asking for a role; choosing Camera sets it again.
                CameraLoader.useBackCamera = true;
                // Offers two roles. Camera asks for a remote connection when already connected and
                // otherwise starts advertising. Remote asks for a camera connection when connected
                // and otherwise starts discovery. Both cast the host activity to
                // MainCameraActivity.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Stream camera ")
                        .setMessage("Do you want to use this phone as camera or remote?")
                        .setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CameraLoader.useBackCamera = true;
                                if (mConnectionsService.getState().equals(ConnectionState.CONNECTED)) {
                                    ((MainCameraActivity)getActivity()).requestRemoteConnection();
                                } else {
                                    ((MainCameraActivity)getActivity()).startAdvertising();
                                }
                            }
                        })
                        .setNegativeButton("Remote", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mConnectionsService.getState().equals(ConnectionState.CONNECTED)) {
                                    ((MainCameraActivity)getActivity()).requestCameraConnection();
                                } else {
                                    ((MainCameraActivity)getActivity()).startDiscovering();
                                }
                            }
                        })
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond the dialog closing itself.
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        })
                        .show();
                break;
        }
    }
}
