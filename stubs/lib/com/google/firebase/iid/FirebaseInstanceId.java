// Stand-in for Firebase's FirebaseInstanceId: Google's push server cannot reach this host. The
// token is made once on the device (a random UUID) and kept in SharedPreferences of its own.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stand_in";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences prefs;

    private FirebaseInstanceId(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The instance of the running application (the real one finds it through FirebaseApp). */
    public static FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("No application is running");
        }
        return new FirebaseInstanceId(application.getSharedPreferences(PREFS, 0));
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
