/*
 * Shows a toast when network connectivity changes. A red toast appears whenever the status is 0. A
 * green toast appears only on the first non-zero status after a loss, tracked by the connection
 * field.
 */
package com.veltarel.util.internetreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltarel.R;

import es.dmoral.toasty.Toasty;

public class NetworkChangeReceiver extends BroadcastReceiver{
	/**
	 * Starts as true, so a connected broadcast before any loss shows no toast. The flag belongs to
	 * this receiver instance.
	 */
	boolean connection=true;
    @Override
    public void onReceive(final Context context, final Intent intent) {

		// The status is read for every intent, before the action is checked.
		int status = NetworkUtil.getConnectivityStatusString(context);
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				// status 0 means no network connection
				if (status == 0) {
					Toasty.custom(context, "No Internet Connection",R.drawable.ic_no_internet_connection, context.getResources().getColor(R.color.material_red_400), 10, true, true).show();
					connection = false;
				}
				else {
					if (!connection){
						Toasty.custom(context, "Internet Connected",R.drawable.connect_to_internet, context.getResources().getColor(R.color.material_green_400), 10, true, true).show();
						connection = true;
					}
				}
			}

    }
}
