// Stand-in for Firebase's FirebaseMessagingService: Google's push server cannot reach this host. An
// android Service whose message callback the app overrides; whoever delivers a push
// (a test, say) calls onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
