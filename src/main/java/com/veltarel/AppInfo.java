package com.veltarel;

import android.app.Activity;

/**
 * Holds the activity in the foreground; BaseActivity keeps it current.
 */
public enum AppInfo {
    INSTANCE;

    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
