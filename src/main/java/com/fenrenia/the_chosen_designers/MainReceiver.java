package com.fenrenia.the_chosen_designers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the repeating alarm of AppProcess.setMainAlarm. It starts MyService again, so the
 * watch of notify/id goes on after the system has stopped the service.
 */
public class MainReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MyService.class));
    }
}
