/*
 * Shared fixed values: the public pictures folder plus the app folder where photos are saved, a
 * local WebSocket address with its port, a service id and two action names, a nine-value float
 * array, and key names for server fields.
 */
package com.mivino.selfietrigger.utilities;

import android.os.Environment;

import java.io.File;

public class Constants {

    public static final String WHICH_CAMERA = "whichCamera";
    public static final String FOLDER_NAME = "SnapUs";
    public static final File ROOT_FOLDER_FILE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * Built by string concatenation at class load, so it relies on ROOT_FOLDER_FILE being declared
     * and initialised above it.
     */
    public static final String FOLDER_PATH = Constants.ROOT_FOLDER_FILE + File.separator + FOLDER_NAME;
    public static final String PRIVACY_POLICY_URL = "http://www.vendor-site.example/privacy.html";
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.mivino.selfietrigger";
    public static final String APP_NAME = "SnapUs";
    public static final String HOTSPOT_NAME = "hotspotName";

    public static final String SERVICE_ID = "com.mivino.selfietrigger";
    public static final String START_ADVERTISING = "START_ADVERTISING";
    public static final String START_DISCOVERING = "START_DISCOVERING";

    public static final int PORT_NUMBER = 8585;
    /**
     * The port in this literal repeats PORT_NUMBER as text, so changing one leaves the other
     * unchanged.
     */
    public static final String IP_ADDRESS = "ws://192.168.43.1:8585";

    /**
     * Static final fixes only the array reference; any caller can still change its elements.
     */
    public static final float[] portraitModeArray = new float[]{0,-1,1,1,0,0,0,0,1};

    public static final String SERVER_USER_NAME = "name";
    public static final String SERVER_UNIQUE_ID = "uniqueId";
    public static final String SERVER_COUNTER = "counter";
    public static final String SERVER_FCM_ID = "gcmId";
}
