/*
 * Started service that watches notify/id in Firebase. It posts a notification when that id differs
 * from the one last stored under "notify" in the "db" preferences, unless "show_notification" is
 * false. The stored id is updated on every change either way, so each new card is announced at
 * most once. The notification opens ShowActivity with that id. Binding is not supported.
 */
package com.fenrenia.the_chosen_designers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MyService extends Service {
    DatabaseReference mData;
    ValueEventListener mDataListener;
    SharedPreferences sp;

    public MyService() {
    }

    @Override
    public void onCreate() {
        // The preferences are loaded before the listener is attached, because the callback reads
        // sp.
        sp = getSharedPreferences("db" , MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        super.onCreate();
        mData= FirebaseDatabase.getInstance().getReference().child("notify").child("id");
        // The listener is kept so onDestroy can detach it.
        mDataListener = mData.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // notify/id is missing until the first card is announced.
                if (dataSnapshot.getValue() == null) return;
                String value = dataSnapshot.getValue().toString();
                // "non" is the default, so the first id ever seen always counts as new.
                String spValue = sp.getString("notify" , "non");
                // The first callback delivers the current value right away. An id already stored
                // produces no notification, so restarting the service does not repeat the latest
                // one.
                if(!value.equals(spValue)){
                    boolean show_notification = sp.getBoolean("show_notification" , true);
                    if(show_notification){
                        MyService.this.notify(getString(R.string.app_name),getString(R.string.new_card) , value);
                    }
                    // Stored even when notifications are off, so turning them on later does not
                    // announce an old card.
                    editor.putString("notify",value);
                    editor.commit();
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Without this, the listener would keep firing after the service stops.
        mData.removeEventListener(mDataListener);
        super.onDestroy();
    }

    /**
     * A fixed notification id (1) means a newer card replaces any earlier notification still
     * shown.
     */
    public void notify(String title, String text , String id) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_chosen2);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.mipmap.ic_launcher_chosen2));

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text).setDefaults(Notification.DEFAULT_ALL);

        Intent resultIntent = new Intent(this, ShowActivity.class);

        resultIntent.putExtra("id", id);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always carries the latest id.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        // The notification is removed once tapped.
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationID allows you to update the notification later on.
        int notificationID = 1;
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws; the service is only used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
