/*
 * Covers the background side. It checks that MyService posts a notification when notify/id
 * changes, whose tap opens that card, and that the settings switch stops it. It also checks that
 * the two Firebase services log incoming messages and token refreshes under the tag
 * "gpa_sharedpref".
 */
package com.fenrenia.the_chosen_designers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

public class BackgroundTest extends Seeded {
    /**
     * Looked up afresh from the application on each call, so every check sees the notifications
     * posted so far.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void myServiceNotifiesOfANewCardThatTheTapOpens() {
        set("notify", null);
        Robolectric.buildService(MyService.class).create();
        run(0);
        assertEquals(0, notifications().size());
        set("notify/id", "1");
        Notification notification = notifications().getNotification(1);
        // A PendingIntent may carry several intents; the last saved one is the screen the tap
        // lands on.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ShowActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
        assertEquals("1", opened[opened.length - 1].getStringExtra("id"));
    }

    @Test
    public void settingsSwitchTurnsNotificationsOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One click flips the switch from its default on to off. The seeded notify/id "2" is then
        // present when the service starts, and still nothing may be posted.
        settings.findViewById(R.id.switch_notification).performClick();
        Robolectric.buildService(MyService.class).create();
        run(0);
        assertEquals(0, notifications().size());

        // A second click turns notifications back on, and a new id must then give exactly one
        // notification.
        settings.findViewById(R.id.switch_notification).performClick();
        set("notify/id", "1");
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushMessageIsLogged() {
        // The intent mimics an incoming Firebase Cloud Messaging event; startCommand hands it to
        // the service.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1").putExtra("gcm.notification.body", "Hello");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        String logs = ShadowLog.getLogsForTag("gpa_sharedpref").toString();
        assertTrue(logs.contains("From: sender-1"));
        assertTrue(logs.contains("Notification Message Body: Hello"));

        // A message with no notification body must still log its sender.
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-2");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 2);
        assertTrue(ShadowLog.getLogsForTag("gpa_sharedpref").toString().contains("From: sender-2"));
    }

    @Test
    public void refreshedTokenIsLogged() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(FirebaseIDService.class, refresh).create().startCommand(0, 1);
        String logs = ShadowLog.getLogsForTag("gpa_sharedpref").toString();
        // The expected text uses the same getToken call, so the check does not depend on the
        // token's value.
        assertTrue(logs.contains("Refreshed token: " + FirebaseInstanceId.getInstance().getToken()));
    }
}
