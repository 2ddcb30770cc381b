package com.mivino.selfietrigger;

import android.app.Application;

import com.mivino.selfietrigger.connection.nearby.ConnectionsService;

/**
 * Hands the application context to ConnectionsService, whose GoogleApiClient needs one, before
 * any screen asks for it.
 */
public class SelfieTriggerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionsService.init(this);
    }
}
