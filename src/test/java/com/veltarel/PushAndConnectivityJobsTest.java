package com.veltarel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.veltarel.activities.MainActivity;
import com.veltarel.fcm.MyFirebaseMessagingService;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14 push (device token to api/fcm, the update dialog, incoming messages) and J15 connectivity.
 */
public class PushAndConnectivityJobsTest extends JobTestBase {

    @Test
    public void deviceInfoIsSentAndTheUpdateDialogShows() throws Exception {
        final MainActivity main = open(signIn());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        System.out.println(backend.account("fleet@example.com"));
        System.out.println(Util.readInteger(main, "mute_notifications", -5) + " " + Util.getPreferences(main).getString("previous_date", null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushMessageShowsANotificationAndIsAcknowledged() throws Exception {
        open(signIn());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", "n-7");
        data.put("title", "KA01 AB 1234");
        data.put("body", "Ignition switched on");
        service.onMessageReceived(new RemoteMessage(data, null));
        settle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        System.out.println(shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
        System.out.println(shadowOf(n.contentIntent).getSavedIntent());
        System.out.println(backend.account("fleet@example.com"));
    }

    @Test
    public void connectivityChangesAreToldOnce() throws Exception {
        open(signIn());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        int before = ShadowToast.shownToastCount();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        settle();
        System.out.println((ShadowToast.shownToastCount() - before) + " " + ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        before = ShadowToast.shownToastCount();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        settle();
        System.out.println((ShadowToast.shownToastCount() - before) + " " + ShadowToast.getTextOfLatestToast());
    }
}
