/*
 * Reports the device's connection as a small code: it asks the ConnectivityManager for the active
 * network, treats a missing or unconnected one as offline, and tells Wi-Fi apart from every other
 * connection type.
 */
package com.veltarel.util.internetreceiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 0 when offline, 1 on Wi-Fi, 2 on any other connection.
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
