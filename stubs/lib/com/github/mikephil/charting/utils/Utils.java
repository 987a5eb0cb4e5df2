// Stand-in for MPAndroidChart's Utils (3.0.x API): the chart library is not served to this build;
// only the platform level the app checks.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
