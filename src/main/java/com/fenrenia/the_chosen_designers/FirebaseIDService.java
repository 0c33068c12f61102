package com.fenrenia.the_chosen_designers;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * On a token refresh, the new token is only written to the log.
 */
public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "gpa_sharedpref";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        //Calling method to store token on server
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * The token passed here is not used.
     */
    private void sendRegistrationToServer(String token) {
        //You can implement this method to store the token on your server
    }
}
