/*
 * Wraps runtime permission checks and requests around three fixed permission lists, two of them
 * paired with request codes, and adds checks for the system-settings write grant and for enabled
 * location providers. A caller checks a list, requests the same list with its code when the check
 * fails, and gets that code back in the activity's onRequestPermissionsResult. All three checks
 * return true below API 23, where permissions are granted at install.
 */
package com.mivino.selfietrigger.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionManager {

    private static final String TAG = "PermissionManager";
    /**
     * The two codes differ so the result callback can tell which list was requested.
     */
    public static final int WIFI_PERMISSION_CODE = 255;

    public static final String[] WIFI_PERMISSIONS = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final int HOTSPOT_PERMISSION_CODE = 233;
    public static final String[] HOTSPOT_PERMISSIONS = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
    };

    /**
     * No request code is declared for this list; callers pass their own to requestPermissions.
     */
    public static final String[] REQUEST_PERMISSIONS = {

            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,

    };


    public static boolean checkPermissions(Context context, String[] permissions) {

        Log.i(TAG, "checking permissions");

        boolean allpermissionsgranted = true;
        // Below API 23 the loop is skipped and the initial true is returned; an empty array also
        // yields true.
        if (Build.VERSION.SDK_INT >= 23) {

            for(String permission: permissions){
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG,permission+" : denied");
                    allpermissionsgranted = false;
                    // Stops at the first denial, so later entries are neither checked nor logged;
                    // for example, with CAMERA denied in REQUEST_PERMISSIONS the loop ends at the
                    // first entry.
                    break;
                }else {
                    Log.i(TAG,permission+" : granted");
                }
            }

        }
        return allpermissionsgranted;
    }

    public static void requestPermissions(Activity activity,
                                          String[] permissions,
                                          int permissionCode) {

        Log.i(TAG, "requesting permissions");
        // Returns at once; the grant results arrive later through the activity's
        // onRequestPermissionsResult, tagged with permissionCode.
        ActivityCompat.requestPermissions(activity, permissions,
                permissionCode);

    }

    /**
     * The write-settings grant is not among the permission arrays, so requestPermissions never
     * covers it and it needs this separate check.
     */
    public static boolean hasWriteSettings(Context context){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                return true;
            } else {
                return false;
            }
        }else{
            return true;
        }
    }

    public static boolean isLocationOn(Context context){

        boolean result=true;
        // Location counts as on when either the GPS or the network provider is enabled; only both
        // being off gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            // A lookup that throws leaves its flag false, and the separate try blocks let one
            // failing provider still allow the other to be checked.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}

            Log.i(TAG,"gps_enabled :"+gps_enabled+" network_enabled :"+network_enabled);
            if (!gps_enabled && !network_enabled) {
                result=false;
            }
        }
        return result;
    }
}
