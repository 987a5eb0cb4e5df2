/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications, but only while Util
 * reports a logged-in user. A message with a data payload goes to sendExtraNotification, which
 * first acknowledges its notification_id to the server through fcmAck and then shows the data's
 * title and body. A message without data is shown from its notification part by sendNotification.
 * Both paths post on the same channel with the same notification id 0, so a newer notification
 * replaces the one still showing, and tapping either one opens LoginActivity.
 */
package com.veltarel.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.activities.LoginActivity;
import com.veltarel.util.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * This channel id is shared by both builders and both createNotificationChannel calls;
     * creating a channel that already exists with this id does not add a second one.
     */
    final String ANDROID_CHANNEL_ID = "com.vntracker.ANDROID";
    final String ANDROID_CHANNEL_NAME = "com.vntracker.ANDROID_CHANNEL";
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that arrive while logged out are dropped, with no notification and no
        // acknowledgement.
        if (Util.isLoggedIn(this)) {

            if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {

                Map<String, String> params = remoteMessage.getData();

                if (params != null && params.size() > 0) {
                    sendExtraNotification(params);
                }

            } else {
                // Reached when the data map is empty; the title and body come from the
                // notification payload instead.
                sendNotification(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody());

            }
        }


    }

    private void sendNotification(String titleMessage, String messageBody) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is a random number from 0 to 99, and FLAG_ONE_SHOT lets this
        // PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.small_icon))
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(titleMessage == null ? "Notification" : titleMessage)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // setPriority matters on Android versions before 8.0; from 8.0 on, the channel's
        // importance governs how the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 on, a notification posted to a channel that does not exist is not
            // shown, so the channel is created before notify.
            NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 makes each call replace the notification this service posted last.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendExtraNotification(Map<String, String> params) {

        // notification_id is optional. Without it, or without a stored API key, no acknowledgement
        // is sent, but the notification is still shown.
        String notification_id = params.get("notification_id");

        if (notification_id != null && Util.getApiKey(getBaseContext()) != null) {
            // The acknowledgement is asynchronous, so the notification below is posted without
            // waiting for the server.
            fcmAck(getBaseContext(), notification_id);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.small_icon))
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(params.get("title") != null ? params.get("title") : "Vehicle")
                .setContentText(params.get("body") != null ? params.get("body") : "Vehicle Message")
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        // Set without a version check, unlike in sendNotification.
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent if one exists with the same random
        // request code. This intent, unlike the one in sendNotification, carries no CLEAR_TOP
        // flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), (int) (Math.random() * 100),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }


    /**
     * Tells the server, through AppService.fcmACK, that the given notification arrived. It sends
     * the bearer API key, the fixed argument 6 and the mobile id, all taken from Util except the
     * 6. It is fire-and-forget, since all three callbacks are empty, and it is static so it can be
     * called with any Context.
     */
    public static void fcmAck(Context context, String notification_id) {
        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.fcmACK("Bearer " + Util.getApiKey(context), notification_id, 6, Util.getMobileId(context));
        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void success(Response<JsonObject> response) {
            }


            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }

}
