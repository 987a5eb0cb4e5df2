package com.veltarel;

import android.app.Application;
import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.veltarel.util.Util;

/**
 * Starts Bugsnag (its API key is read from the manifest) and makes sure a base URL is stored
 * before ServiceLoader first loads.
 */
public class VeltaRelApplication extends Application {

    private static VeltaRelApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Bugsnag.init(this);
        // The same default LoginActivity stores while logged out.
        if (Util.getBaseUrl(this) == null) {
            Util.setBaseUrl(this, Util.getBaseURL(this, "base_url"));
        }
    }

    public static VeltaRelApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
