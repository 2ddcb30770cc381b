/*
 * Recognises network names that begin with a fixed prefix and strips it off.
 */
package com.mivino.selfietrigger.utilities;

public class HotspotUtilities {


    public static boolean isValidSSID(String ssid){
        String app_prefix = "SnapUs_";
        if(ssid.startsWith(app_prefix)){
            return true;
        }else{
            return false;
        }
    }

    public static String getUsername(String ssid){
        String app_prefix = "SnapUs_";
        // The prefix is not checked here, so call isValidSSID first; a name shorter than seven
        // characters throws StringIndexOutOfBoundsException.
        return ssid.substring(app_prefix.length());

    }
}
