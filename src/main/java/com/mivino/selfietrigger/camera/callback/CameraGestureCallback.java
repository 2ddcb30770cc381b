/*
 * Translates gestures on the camera preview into actions on three collaborators: the filter strip
 * found in the outer container, the CameraLoader and the CommonCameraService. After each action,
 * AppTutorialService is told which step was done. Its current hint view, when there is one, is
 * then moved into the outer container.
 */
package com.mivino.selfietrigger.camera.callback;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.appcommon.service.CommonCameraService;
import com.mivino.selfietrigger.appcommon.tutorial.AppTutorialService;
import com.mivino.selfietrigger.camera.utils.CameraLoader;

/**
 * Preview gestures: swipe up/down shows/hides the filter strip, swipe left/right switches the
 * camera, a long press takes a photo. Each marks its tutorial step. onDown keeps the default
 * false so a pinch still reaches the scale detector.
 */
public class CameraGestureCallback extends GestureDetector.SimpleOnGestureListener {
    /**
     * Measured in pixels against the longer axis of the fling, so a move of 40 by 30 is ignored
     * while a move of 60 by 10 counts as horizontal.
     */
    private static final int MIN_SWIPE_DISTANCE = 50;

    private Activity mActivity;
    private CameraLoader mCameraLoader;
    private CoordinatorLayout mOuterContainer;
    private CommonCameraService mCameraService;
    private AppTutorialService mAppTutorialService = AppTutorialService.getInstance();

    public CameraGestureCallback(Activity activity, CameraLoader cameraLoader, CoordinatorLayout outerContainer,
                                 CommonCameraService cameraService) {
        this.mActivity = activity;
        this.mCameraLoader = cameraLoader;
        this.mOuterContainer = outerContainer;
        this.mCameraService = cameraService;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.max(Math.abs(dx), Math.abs(dy)) < MIN_SWIPE_DISTANCE) {
            return false;
        }

        View filters = mOuterContainer.findViewById(R.id.filters_recycler_view);
        // Ties go horizontal, so a move of 60 right and 60 down switches the camera. Screen y
        // grows downward, so a negative dy is an upward swipe.
        if (Math.abs(dy) > Math.abs(dx)) {
            if (dy < 0) {
                filters.setVisibility(View.VISIBLE);
                mAppTutorialService.markSwipeUpAction(mActivity, true);
            } else {
                filters.setVisibility(View.GONE);
                mAppTutorialService.markSwipeDownAction(mActivity, true);
            }
        } else {
            // Either horizontal direction switches the camera; the direction only decides which
            // tutorial step is marked.
            mCameraLoader.switchCamera();
            if (dx < 0) {
                mAppTutorialService.markSwipeLeftAction(mActivity, true);
            } else {
                mAppTutorialService.markSwipeRightAction(mActivity, true);
            }
        }
        showTutorialStrip();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mCameraService.takePicture("");
        mAppTutorialService.markLongPressAction(mActivity, true);
        showTutorialStrip();
    }

    // The mark calls re-ran start: the strip now holds the next hint, or is null once all are done.
    private void showTutorialStrip() {
        View tutorialTextView = mAppTutorialService.getTutorialTextView();
        if (tutorialTextView != null) {
            // A view can have only one parent, so the strip is first detached from its old parent;
            // adding a view that is still attached throws.
            if (tutorialTextView.getParent() != null) {
                ((ViewGroup) tutorialTextView.getParent()).removeView(tutorialTextView);
            }
            mOuterContainer.addView(tutorialTextView);
        }
    }
}
