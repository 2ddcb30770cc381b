/*
 * Receives tutorial start, restart and stop events, with a view for the first two.
 */
package com.mivino.selfietrigger.appcommon.tutorial;

import android.view.View;

public interface AppTutorialListener
{
    void onTutorialStart(View view);
    void onTutorialRestart(View view);
    void onTutorialStop();
}
