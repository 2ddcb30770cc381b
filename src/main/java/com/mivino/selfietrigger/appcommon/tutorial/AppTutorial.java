/*
 * Starts, stops and restarts a tutorial; start and restart return its view.
 */
package com.mivino.selfietrigger.appcommon.tutorial;

import android.content.Context;
import android.view.View;

public interface AppTutorial
{
    public View start(Context context);
    public void stop();
    public View restart(Context context);
}
