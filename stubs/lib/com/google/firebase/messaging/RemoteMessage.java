// Stand-in for Firebase's RemoteMessage: Google's push server cannot reach this host; a push
// message with its data map and an optional notification (title, body).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
