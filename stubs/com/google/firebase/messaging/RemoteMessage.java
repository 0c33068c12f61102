/*
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessagingService): called members
 * only.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    /** null when the message carries no notification part. */
    public Notification getNotification() {
        return extras.containsKey("gcm.notification.body") ? new Notification(extras.getString("gcm.notification.body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
