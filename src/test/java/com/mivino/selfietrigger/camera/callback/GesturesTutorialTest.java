/*
 * Exercises the main camera screen's gesture tutorial by dispatching synthetic touches to the GL
 * surface view and reading the single centred hint strip. A swipe up opens the filter strip and
 * moves the hint to the swipe-down text, a swipe down closes it and moves to the long-press text,
 * and a long press ends the hints. Fresh activities built by `next()` show the same step, so the
 * step outlives the activity, and `restart` on the tutorial service resets it. Other tests check
 * that only a long left swipe switches cameras, and that a spotlight overlay is shown once per
 * key.
 */
package com.mivino.selfietrigger.camera.callback;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.TestDevice;
import com.mivino.selfietrigger.appcommon.MainCameraActivity;
import com.mivino.selfietrigger.appcommon.tutorial.AppTutorialService;
import com.wooplr.spotlight.SpotlightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GesturesTutorialTest {

    static void touch(View v, int action, long t, float x, float y) {
        // Down time and event time are both `t`, which suits a single tap event.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void swipe(Activity a, float x0, float y0, float x1, float y1) {
        // The gesture is down, move at the midpoint, then up, 10 ms apart, all sharing the down
        // time `t` so they read as one gesture.
        View v = a.findViewById(R.id.glSurfaceView);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * The text of the visible tutorial strip in the camera screen's outer container, or null. The
     * strip is the centred TextView; the buttons' words sit by their buttons.
     */
    static String hint(Activity a) {
        ViewGroup c = a.findViewById(R.id.outerContainer);
        String text = null;
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            // Centre gravity separates the hint strip from the button labels; the null check fails
            // if two strips are visible at once.
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                    && ((CoordinatorLayout.LayoutParams) v.getLayoutParams()).gravity == Gravity.CENTER) {
                assertNull("one strip", text);
                text = ((TextView) v).getText().toString();
            }
        }
        return text;
    }

    static MainCameraActivity next() {
        // A new activity shows whatever tutorial step was stored, so this checks that a step
        // survives past the activity that reached it.
        MainCameraActivity a = Robolectric.buildActivity(MainCameraActivity.class).setup().get();
        TestDevice.idle();
        return a;
    }

    @Test
    @Config(shadows = TestDevice.PictureCamera.class)
    public void hintsFollowGesturesAndPersist() {
        // AsyncTasks handed to the executor are dropped and never run for the rest of this test.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        MainCameraActivity a = TestDevice.startCameraScreen();
        View filters = a.findViewById(R.id.filters_recycler_view);
        assertEquals(View.GONE, filters.getVisibility());
        assertEquals(a.getString(R.string.swipe_up_tutorial_text), hint(a));

        // A swipe up from y=600 to y=200 opens the filter strip and advances the hint.
        swipe(a, 200, 600, 200, 200);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(a.getString(R.string.swipe_down_tutorial_text), hint(a));
        assertEquals(a.getString(R.string.swipe_down_tutorial_text), hint(next()));

        swipe(a, 200, 200, 200, 600);
        assertEquals(View.GONE, filters.getVisibility());
        assertEquals(a.getString(R.string.long_press_tutorial_text), hint(a));

        View gl = a.findViewById(R.id.glSurfaceView);
        // Down, then idle 100 ms past the system long-press timeout, then up at the same point,
        // makes a long press.
        touch(gl, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 200, 300);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(gl, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 200, 300);
        // The long press starts capture, shown by the thumbnail progress, and ends the tutorial in
        // this activity and in later ones.
        assertEquals(View.VISIBLE, a.findViewById(R.id.thumbnail_progress).getVisibility());
        assertNull(hint(a));
        assertNull(hint(next()));

        // Restarting the tutorial makes the next activity show the first hint again.
        AppTutorialService.getInstance().restart(a);
        assertEquals(a.getString(R.string.swipe_up_tutorial_text), hint(next()));
    }

    @Test
    public void swipeLeftSwitchesCamera() {
        MainCameraActivity a = TestDevice.startCameraScreen();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // A 40 px left swipe leaves the back camera (id 0) open; a 400 px swipe switches to camera
        // 1.
        swipe(a, 200, 300, 160, 300);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        swipe(a, 500, 300, 100, 300);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // A sideways swipe does not advance the tutorial.
        assertEquals(a.getString(R.string.swipe_up_tutorial_text), hint(a));
    }

    @Test
    public void overlayOncePerKey() {
        MainCameraActivity a = TestDevice.startCameraScreen();
        ViewGroup content = a.findViewById(android.R.id.content);
        int n = content.getChildCount();
        AppTutorialService t = AppTutorialService.getInstance();
        View anchor = a.findViewById(R.id.button_capture);
        // Requests a spotlight on the capture button with heading `H`, subtitle `S` and key `key`;
        // after an idle it is added as the last child of the content view.
        t.createOverlayTutorial(a, anchor, "H", "S", false, "key");
        TestDevice.idle();
        assertEquals(n + 1, content.getChildCount());
        View o = content.getChildAt(n);
        assertTrue(o instanceof SpotlightView);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the overlay matches the subtitle text.
        o.findViewsWithText(found, "S", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // A tap on the overlay dismisses it and removes it from the content view.
        touch(o, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 10, 10);
        touch(o, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 10, 10);
        TestDevice.idle();
        assertEquals(n, content.getChildCount());

        // The same key is not shown a second time, while a new key still shows.
        t.createOverlayTutorial(a, anchor, "H", "S", false, "key");
        TestDevice.idle();
        assertEquals(n, content.getChildCount());
        t.createOverlayTutorial(a, anchor, "H2", "S2", false, "key2");
        TestDevice.idle();
        assertEquals(n + 1, content.getChildCount());
    }
}
