// Stand-in for the spotlight overlay library: a full-screen mask with a heading and a subheading
// over the activity, dismissed by a touch or Back, shown once per usage id.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpotlightView extends FrameLayout {
    private TextView mHeading;
    private TextView mSubHeading;
    private View mTarget;
    private boolean mPerformClick;
    private boolean mDismissOnTouch;
    private boolean mDismissOnBackPress;

    public SpotlightView(Context context) {
        super(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        mHeading = new TextView(context);
        mSubHeading = new TextView(context);
        texts.addView(mHeading);
        texts.addView(mSubHeading);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (mPerformClick && mTarget != null) {
            mTarget.performClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask takes every touch; a touch ends it when allowed.
        if (mDismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mDismissOnBackPress && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public static class Builder {
        private Activity mActivity;
        private SpotlightView mView;
        private String mUsageId;

        public Builder(Activity activity) {
            mActivity = activity;
            mView = new SpotlightView(activity);
        }

        /**
         * The arguments from here through enableDismissAfterShown are ignored, and nothing
         * animates in this stub, while the library uses these settings to time and colour its
         * reveal, text fade-in and line animations.
         */
        public Builder introAnimationDuration(long duration) { return this; }

        public Builder enableRevealAnimation(boolean enable) { return this; }

        public Builder fadeinTextDuration(long duration) { return this; }

        public Builder lineAnimDuration(long duration) { return this; }

        public Builder lineAndArcColor(int color) { return this; }

        public Builder enableDismissAfterShown(boolean enable) { return this; }

        public Builder performClick(boolean performClick) {
            mView.mPerformClick = performClick;
            return this;
        }

        public Builder headingTvColor(int color) {
            mView.mHeading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            mView.mHeading.setTextSize(sizeSp);
            return this;
        }

        public Builder headingTvText(CharSequence text) {
            mView.mHeading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            mView.mSubHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            mView.mSubHeading.setTextSize(sizeSp);
            return this;
        }

        public Builder subHeadingTvText(CharSequence text) {
            mView.mSubHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            mView.setBackgroundColor(color);
            return this;
        }

        /**
         * The target is kept here only so dismiss can click it. The mask covers it like everything
         * else, while the library leaves a lit spotlight around the target.
         */
        public Builder target(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            mView.mDismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            mView.mDismissOnBackPress = dismiss;
            return this;
        }

        public Builder usageId(String usageId) {
            mUsageId = usageId;
            return this;
        }

        /** Adds the overlay over the activity's content, unless this usage id was shown before. */
        public SpotlightView show() {
            SharedPreferences prefs = mActivity.getSharedPreferences("SpotlightView", Context.MODE_PRIVATE);
            if (prefs.getBoolean(mUsageId, false)) {
                return null;
            }
            prefs.edit().putBoolean(mUsageId, true).commit();
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mView.requestFocus();
            return mView;
        }
    }
}
