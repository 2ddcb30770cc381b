/*
 * Turns pinch gestures into a zoom level that starts at 0, carries over between gestures and stays
 * between 0 and the maximum passed in.
 */
package com.mivino.selfietrigger.appclient.callback;

import android.util.Log;
import android.view.ScaleGestureDetector;

import com.koushikdutta.async.http.WebSocket;

public class ScaleGestureCallback extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private WebSocket mWebSocket;
    private Integer mZoom;

    private Integer mMaxZoom;
    private static final String TAG = "ScaleGestureCallback";

    public ScaleGestureCallback(WebSocket webSocket, Integer maxZoom) {
        this.mWebSocket = webSocket;
        this.mMaxZoom = maxZoom;
        this.mZoom = 0;
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float ZOOM_SCALE_FACTOR = 30.0f;
        // The level moves by 30 times the factor's distance from 1 and is truncated. At level 10,
        // a factor of 1.5 gives 25, and a factor of 0.5 gives -5, which clamps to 0.
        int value = (int)(mZoom + (ZOOM_SCALE_FACTOR * detector.getScaleFactor() - ZOOM_SCALE_FACTOR));
        int zoomLevel = Math.max(0, Math.min(value, mMaxZoom));
        mZoom = zoomLevel;
        Log.i(TAG, "value = " + value + " zoomLevel = " + zoomLevel);
        // Returning true marks this change as consumed, so the detector measures the next factor
        // from the current span.
        return true;
    }
}
