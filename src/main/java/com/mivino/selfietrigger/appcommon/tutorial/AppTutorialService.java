/*
 * Runs a first-use gesture tutorial as a shared singleton. Progress for each gesture is kept as a
 * boolean shared preference, and start turns the first gesture not yet done into text on one
 * reused TextView strip. Each mark method records a gesture and calls start again, so the strip
 * text moves on. Once swipe up, swipe down and long press are all done, a finish flag is stored
 * and the strip is hidden and released. restart clears every flag and begins again, and
 * createOverlayTutorial is a separate spotlight helper.
 */
package com.mivino.selfietrigger.appcommon.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.utilities.PreferenceManager;
import com.wooplr.spotlight.SpotlightView;

public class AppTutorialService
        implements AppTutorial
{

    /**
     * Created eagerly; every caller shares the one strip view and in-memory finish flag held
     * below.
     */
    private static final AppTutorialService ourInstance = new AppTutorialService();
    private TextView mTutorialTextView;
    /**
     * start only ever sets this to true, so restart must clear it, or start would keep calling
     * stop even with hints pending.
     */
    private boolean mIsTutorialFinished = false;

    public static AppTutorialService getInstance()
    {
        return ourInstance;
    }

    private AppTutorialService()
    {

    }

    /**
     * Returns the tutorial strip view showing the next pending hint, or null once the tutorial is finished.
     */
    @Override
    public View start(Context context)
    {

        // check whether the tutorial is finished entirely,
        // if so, return no view
        if (!isAppTutorialFinished(context))
        {
            // tutorial in progress,

            // Check whether user completed the user gesture actions
            boolean isSwipeUpTutorialDone = isSwipeUpActionDone(context);
            // Hints follow a fixed order: swipe up, then swipe down, then long press, and only the
            // first one not done is shown. For example, up done and down not done gives the
            // swipe-down text. The swipe left and right flags play no part in this choice.
            boolean isSwipeDownTutorialDone = isSwipeDownActionDone(context);
            boolean isLongPressTutorialDone = isLongPressActionDone(context);

            // Decide on what to show to user
            String tutorialText = "";
            if (!isSwipeUpTutorialDone)
            {
                // show tutorial on up swipe
                tutorialText = context.getResources().getString(R.string.swipe_up_tutorial_text);
            }
            else if (!isSwipeDownTutorialDone)
            {
                // show tutorial on down swipe
                tutorialText = context.getResources().getString(R.string.swipe_down_tutorial_text);
            }
            else if (!isLongPressTutorialDone)
            {
                // show tutorial on long press
                tutorialText = context.getResources().getString(R.string.long_press_tutorial_text);
            }
            else
            {
                // all tutorials are done!
                mIsTutorialFinished = true;
                // With the stored finish flag set, later starts go straight to stop without
                // reading any gesture flag.
                markAppTutrialStatusFlag(context, true);
            }

            if (!mIsTutorialFinished)
            {
                // An existing strip is reused, so repeated starts only replace the text on the
                // same TextView.
                createTutorialViewHelper(context);
                mTutorialTextView.setText(tutorialText);
            }
            else
            {
                stop();
            }
        }
        else
        {
            stop();
        }

        // Null whenever stop ran above, because stop drops the reference after hiding the view.
        return mTutorialTextView;
    }

    @Override
    public void stop()
    {
        // The old view is hidden but stays in its parent; since the field is cleared, the next
        // start builds a new TextView.
        if (this.mTutorialTextView != null)
        {
            this.mTutorialTextView.setVisibility(View.GONE);
        }

        this.mTutorialTextView = null;
    }

    @Override
    public View restart(Context context)
    {
        // Each mark call with false always writes and calls start. While the stored finish flag is
        // still true those starts only stop, so the final start, after both flags are cleared, is
        // the one that builds the swipe-up hint.
        markSwipeUpAction(context, false);
        markSwipeDownAction(context, false);
        markSwipeRightAction(context, false);
        markSwipeLeftAction(context, false);
        markLongPressAction(context, false);
        markAppTutrialStatusFlag(context, false);

        mIsTutorialFinished = false;
        return this.start(context);
    }

    private void createTutorialViewHelper(Context context)
    {
        // These are CoordinatorLayout params, so gravity and margins apply only inside such a
        // parent; the margins of 8 are raw pixels, not dp.
        if (mTutorialTextView == null)
        {
            // create the tutorial explanation strip
            mTutorialTextView = new TextView(context);
            CoordinatorLayout.LayoutParams params =
                    new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                            CoordinatorLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER;
            params.rightMargin = 8;
            params.leftMargin = 8;

            mTutorialTextView.setLayoutParams(params);
            mTutorialTextView.setBackground(context.getResources().getDrawable(R.drawable.tutorial_strip_bg));
            mTutorialTextView.setTextColor(context.getResources().getColor(R.color.white));
            mTutorialTextView.setGravity(Gravity.CENTER);
        }
    }

    public boolean isSwipeUpActionDone(Context context)
    {
        // A key never written reads as false, so with no stored flags the tutorial begins at the
        // first hint.
        return PreferenceManager.getPreferences(context)
                .getBoolean(PreferenceManager.Keys.SWIPE_UP_DONE_ONCE.toString(), false);
    }

    public void markSwipeUpAction(Context context, boolean isDone)
    {
        // Writes only when marking undone or when the flag is not yet set. For example, flag true
        // and isDone true gives !true || !true = false, so there is no write and no refresh.
        if (!isSwipeUpActionDone(context) || !isDone)
        {
            PreferenceManager.getPreferenceEditor(context)
                    .putBoolean(PreferenceManager.Keys.SWIPE_UP_DONE_ONCE.toString(), isDone)
                    .commit();

            // Moves the shared strip's text to the next pending hint; the returned view is
            // discarded, so callers reach it through getTutorialTextView.
            this.start(context);
        }
    }

    public boolean isSwipeDownActionDone(Context context)
    {
        return PreferenceManager.getPreferences(context)
                .getBoolean(PreferenceManager.Keys.SWIPE_DOWN_DONE_ONCE.toString(), false);
    }

    public void markSwipeDownAction(Context context, boolean isDone)
    {
        if (!isSwipeDownActionDone(context) || !isDone)
        {
            PreferenceManager.getPreferenceEditor(context)
                    .putBoolean(PreferenceManager.Keys.SWIPE_DOWN_DONE_ONCE.toString(), isDone)
                    .commit();
            this.start(context);
        }
    }

    public boolean isSwipeLeftActionDone(Context context)
    {
        return PreferenceManager.getPreferences(context)
                .getBoolean(PreferenceManager.Keys.SWIPE_LEFT_DONE_ONCE.toString(), false);
    }

    public void markSwipeLeftAction(Context context, boolean isDone)
    {
        // Left and right follow the same write rule and also refresh, though start never reads
        // these two flags.
        if (!isSwipeLeftActionDone(context) || !isDone)
        {
            PreferenceManager.getPreferenceEditor(context)
                    .putBoolean(PreferenceManager.Keys.SWIPE_LEFT_DONE_ONCE.toString(), isDone)
                    .commit();
            this.start(context);
        }
    }

    public boolean isSwipeRightActionDone(Context context)
    {
        return PreferenceManager.getPreferences(context)
                .getBoolean(PreferenceManager.Keys.SWIPE_RIGHT_DONE_ONCE.toString(), false);
    }

    public void markSwipeRightAction(Context context, boolean isDone)
    {
        if (!isSwipeRightActionDone(context) || !isDone)
        {
            PreferenceManager.getPreferenceEditor(context)
                    .putBoolean(PreferenceManager.Keys.SWIPE_RIGHT_DONE_ONCE.toString(), isDone)
                    .commit();
            this.start(context);
        }
    }

    public boolean isLongPressActionDone(Context context)
    {
        return PreferenceManager.getPreferences(context)
                .getBoolean(PreferenceManager.Keys.LONG_PRESS_DONE_ONCE.toString(), false);
    }

    public void markLongPressAction(Context context, boolean isDone)
    {
        if (!isLongPressActionDone(context) || !isDone)
        {
            PreferenceManager.getPreferenceEditor(context)
                    .putBoolean(PreferenceManager.Keys.LONG_PRESS_DONE_ONCE.toString(), isDone)
                    .commit();
            this.start(context);
        }
    }

    public boolean isAppTutorialFinished(Context context)
    {
        return PreferenceManager.getPreferences(context)
                .getBoolean(PreferenceManager.Keys.IS_TUTORIAL_FINISHED.toString(), false);
    }

    public void markAppTutrialStatusFlag(Context context, boolean isDone)
    {
        // Unlike the gesture marks, this always writes and does not call start, so the strip stays
        // as it is until the next start.
        PreferenceManager.getPreferenceEditor(context)
                .putBoolean(PreferenceManager.Keys.IS_TUTORIAL_FINISHED.toString(), isDone)
                .commit();
    }

    public TextView getTutorialTextView()
    {
        return mTutorialTextView;
    }

    public void createOverlayTutorial(Activity activity, View anchorView, String headerText, String subheaderText,
                                      boolean isClickable, String uniqueTutorialKey)
    {
        // Shows a spotlight over anchorView that is independent of the strip and the preference
        // flags. It dismisses on touch or back press, isClickable goes to performClick, and
        // uniqueTutorialKey goes to usageId.
        new SpotlightView.Builder(activity)
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .performClick(isClickable)
                .fadeinTextDuration(400)
                .headingTvColor(Color.parseColor("#eb273f"))
                .headingTvSize(32)
                .headingTvText(headerText)
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText(subheaderText)
                .maskColor(Color.parseColor("#dc000000"))
                .target(anchorView)
                .lineAnimDuration(400)
                .lineAndArcColor(Color.parseColor("#eb273f"))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId(uniqueTutorialKey) //UNIQUE ID
                .show();
    }
}
