package com.fenrenia.the_chosen_designers;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Incoming messages are only logged. Nothing is shown to the user.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "gpa_sharedpref";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //Displaying data in log
        //It is optional
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A message that carries only data has no notification part.
        if (remoteMessage.getNotification() != null)
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        Log.i(TAG , "Some Msg");
    }
}
