/*
 * Keeps the view at a fixed width-to-height ratio by shrinking whichever side is too long for the
 * space offered.
 */
package com.mivino.selfietrigger.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures itself to the ratio given to setAspectRatio, within its bounds.
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without a ratio it measures as a plain TextureView.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            return;
        }
        // Compares the offered width with the width the full height would need. Offered 1080 by
        // 1920 at a 3:4 ratio, 1080 < 1920 * 3 / 4 = 1440, so the view measures 1080 by 1440.
        // Integer division rounds each derived side down.
        if (width < height * mRatioWidth / mRatioHeight) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
