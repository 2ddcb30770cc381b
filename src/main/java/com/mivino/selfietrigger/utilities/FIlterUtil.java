/*
 * Declares two static no-argument methods callable without an instance.
 */
package com.mivino.selfietrigger.utilities;

public class FIlterUtil {

    public static void showFiltersView() {
    }

    public static void hideFiltersView() {
    }
}
