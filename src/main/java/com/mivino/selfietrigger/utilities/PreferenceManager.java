/*
 * Both methods open the same private preferences file and store it in a static field, which each
 * call overwrites; Keys enumerates the names of entries kept in that file.
 */
package com.mivino.selfietrigger.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    /**
     * Reassigned on every call and only read right after being set, so it just holds the last
     * instance opened.
     */
    private static SharedPreferences sp = null;

    public static SharedPreferences.Editor getPreferenceEditor(Context context){
        sp = context.getSharedPreferences("selfie-trigger",Context.MODE_PRIVATE);
        // Each call returns a fresh editor; its changes are stored only after apply or commit is
        // called on it.
        return sp.edit();
    }

    public static SharedPreferences getPreferences(Context context){
        sp = context.getSharedPreferences("selfie-trigger",Context.MODE_PRIVATE);
        return sp;
    }

    public enum Keys {

        USERNAME,
        SHOW_ABOUT_US,
        HAS_USERNAME,
        USER_UNIQUE_ID,
        MOBILE_NUMBER,
        ARE_CONTACTS_STORED,
        SWIPE_UP_DONE_ONCE,
        SWIPE_DOWN_DONE_ONCE,
        SWIPE_RIGHT_DONE_ONCE,
        SWIPE_LEFT_DONE_ONCE,
        LONG_PRESS_DONE_ONCE,
        IS_TUTORIAL_FINISHED
    }
}
