/*
 * Drives the app's push and connectivity handling against the test backend held by JobTestBase. A
 * signed-in MainActivity sends its device details, and the backend's answer can raise an "Update
 * available" dialog. updateDialogs finds those dialogs by unwrapping each shown dialog's context
 * back to its activity, and waitForUpdateDialogs waits for a given number of them. The tests then
 * check the device record the backend stored, the store Intent from the dialog's positive button,
 * the once-a-day rule kept through the stored previous_date, and the notification built from a
 * data message and its acknowledgement. Finally they check that each connectivity change gives
 * exactly one toast.
 */
package com.veltarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.fcm.MyFirebaseMessagingService;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push (device details to api/fcm, the update dialog, incoming messages) and connectivity.
 */
public class PushAndConnectivityJobsTest extends JobTestBase {

    /**
     * Update dialogs shown on this activity (a MainActivity of an earlier test may still send its
     * device details, 4 s after it started, and show its own).
     */
    private static List<AlertDialog> updateDialogs(Activity on) {
        // Matching dialogs are collected in the order ShadowDialog lists them, so a caller can
        // pick a given one by index.
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context can be a wrapper such as a themed context around the activity.
            // Unwrapping repeats until an Activity or a non-wrapper is reached, and the identity
            // test that follows keeps dialogs of other activities out.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // String.valueOf turns a null title into the text "null" instead of throwing, so
            // untitled dialogs are simply skipped.
            if (owner == on && dialog instanceof AlertDialog
                    && "Update available".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    /**
     * Waits for exactly count matching dialogs, not at least count. A stray extra dialog therefore
     * keeps the wait from being met.
     */
    private static AlertDialog waitForUpdateDialogs(final Activity on, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateDialogs(on).size() == count;
            }
        });
        // Returns the one at index count - 1, the last in list order. count must be at least 1,
        // since 0 would make get throw.
        return updateDialogs(on).get(count - 1);
    }

    /** Signs in and opens the main screen with no update dialog shown yet. */
    private static MainActivity openMain() throws Exception {
        Intent intent = signIn();
        // Clearing previous_date removes the stored day of the last update dialog, so the next
        // device-details answer shows the dialog. commit writes synchronously, so the value is
        // gone before the activity opens.
        Util.getEditor(RuntimeEnvironment.getApplication()).remove("previous_date").commit();
        return open(intent);
    }

    @Test
    public void deviceDetailsAreSentAndTheUpdateDialogOpensTheStore() throws Exception {
        MainActivity main = openMain();
        AlertDialog dialog = waitForUpdateDialogs(main, 1);
        // The account keeps devices in an object keyed per device. The test takes its first entry
        // as the record this sign-in produced.
        JsonObject device = backend.account("fleet@example.com").getAsJsonObject("devices").entrySet().iterator().next()
                .getValue().getAsJsonObject();
        // The stored record must carry the same FCM token the app holds, the version code and the
        // platform. The platform is stored under a form-style bracketed key.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("fcm_token").getAsString());
        assertEquals("6", device.get("version_code").getAsString());
        assertEquals("ANDROID", device.get("device[platform]").getAsString());
        // The server's mute value is kept.
        assertEquals(0, Util.readInteger(main, "mute_notifications", -1));

        // The positive button must start an ACTION_VIEW Intent for the app's store page. settle
        // comes before the started Intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.veltarel", store.getDataString());
    }

    @Test
    public void updateDialogShowsAtMostOnceADay() throws Exception {
        MainActivity main = openMain();
        // Nothing stored yet: the first answer of the day shows it.
        waitForUpdateDialogs(main, 1);
        // hitFcm repeats the device-details request with the same API key and token, so the
        // backend answers a second time. With previous_date now set to today, the count must stay
        // at one.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Again the same day: not shown.
        Util.hitFcm(main, Util.getApiKey(main), token);
        settle();
        assertEquals(1, updateDialogs(main).size());
        // Last shown yesterday: shown again.
        Util.writeObject(main, "previous_date", new Date(System.currentTimeMillis() - 86400000L));
        // 86400000 ms is 24 hours, so the stored day lies before today and this answer must raise
        // a second dialog.
        Util.hitFcm(main, Util.getApiKey(main), token);
        waitForUpdateDialogs(main, 2);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheAppAndIsAcknowledged() throws Exception {
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called on it directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The message carries only this data map and no notification payload. The first delivery
        // happens before signIn and must post nothing.
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", "n-7");
        data.put("title", "KA01 AB 1234");
        data.put("body", "Ignition switched on");
        // Signed out: dropped.
        service.onMessageReceived(new RemoteMessage(data, null));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        signIn();
        service.onMessageReceived(new RemoteMessage(data, null));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("KA01 AB 1234", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ignition switched on", shadowOf(notification).getContentText().toString());
        // The tap target is read from the PendingIntent's saved Intent, whose component must be
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The acknowledgement reaches the backend asynchronously, so the test waits until the
        // account's acked array holds the message's notification_id exactly once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject account = backend.account("fleet@example.com");
                return account.has("acked") && account.getAsJsonArray("acked").toString().equals("[\"n-7\"]");
            }
        });
    }

    @Test
    public void connectionDropAndReturnAreToldOnceEach() throws Exception {
        open(signIn());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // These arrays are paired by index: step 0 reports Wi-Fi disconnected, step 1 connected,
        // and told holds the toast text each step must show.
        NetworkInfo.DetailedState[] states = {NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.DetailedState.CONNECTED};
        NetworkInfo.State[] plain = {NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED};
        String[] told = {"No Internet Connection", "Internet Connected"};
        for (int i = 0; i < 2; i++) {
            // The arguments are the detailed state, the Wi-Fi type, subtype 0, available true and
            // the plain state. The result becomes the active network the app's receiver can read.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(states[i],
                    ConnectivityManager.TYPE_WIFI, 0, true, plain[i]));
            // Counting toasts before and after the broadcast proves each change gives exactly one
            // toast, not merely that the latest text matches.
            int before = ShadowToast.shownToastCount();
            // The implicit CONNECTIVITY_CHANGE action is sent app-wide, so it reaches whatever
            // receiver the signed-in screen registered for it.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            settle();
            assertEquals(1, ShadowToast.shownToastCount() - before);
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
