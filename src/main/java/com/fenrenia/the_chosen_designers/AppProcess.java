/*
 * Static helpers for app components. They schedule a repeating broadcast to MainReceiver, queue a
 * file download with the system DownloadManager, and record usage and download events in Firebase
 * Realtime Database under "usage" and "downloads/<id>". Each recorded event is stamped with
 * getDate's text. SendStatus and sendDownload also write flags to the private "db"
 * SharedPreferences file, which MainActivity and MyService read as well.
 */
package com.fenrenia.the_chosen_designers;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Every member is static and no state is kept between calls; each method takes the Context it
 * needs.
 */
public class AppProcess {
    /**
     * Request code 3 and an intent with no extras produce an equal PendingIntent on every call.
     * AlarmManager therefore replaces the earlier schedule instead of adding a second one.
     */
    public static void setMainAlarm(Context context) {
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent mIntent = new Intent(context, MainReceiver.class);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 3, mIntent, 0);
        long delay = DateUtils.MINUTE_IN_MILLIS;
        // The first alarm fires one minute from now, then about every half hour.
        // RTC_WAKEUP wakes the device, and the inexact timing lets the system batch it.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, AlarmManager.INTERVAL_HALF_HOUR, mPendingIntent);
    }

    /**
     * The string "non" is the sentinel for "no file", matching the "non" defaults used elsewhere
     * in the app, and nothing happens for it. The url must be non-null because equalsIgnoreCase is
     * called on it.
     */
    static void Download(String url , String title , String desc , String filename , Context context) {
        if(!url.equalsIgnoreCase("non")) {

            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(desc);
            request.setTitle(title);

            // Only from API 11 does the finished file get scanned into the media store and its
            // notification stay after completion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file is saved under the public Downloads directory with the given filename.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            Toast.makeText(context, "جاري التحميل..", Toast.LENGTH_SHORT).show();
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once and the download continues in the system service. The
            // returned download id is not kept.
            manager.enqueue(request);
        }
    }

    static void SendStatus(Context context){

        SharedPreferences sp = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A missing key reads as false, so the first call on a fresh preferences file pushes the
        // usage entry.
        boolean sent = sp.getBoolean("sent" , false);
        if(!sent){
            editor.putBoolean("sent", true);
            // The flag is committed synchronously before the push, so a later call sees it even if
            // the push has not reached the server. The same key and path are used by
            // MainActivity.SendStatus, so whichever runs first makes the only push.
            editor.commit();
            DatabaseReference usageRef = FirebaseDatabase.getInstance().getReference().child("usage");
            usageRef.push().setValue(getDate());
        }
    }
    static void sendDownload(Context context, String id){
        //Send to FirebaseDatabase
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("downloads").child(id);
        // push() creates a new unique child key, so each call adds another timestamp under
        // downloads/<id> rather than overwriting one.
        databaseReference.push().setValue(getDate());

        //Make a SharedPreferences Entry
        SharedPreferences sp = context.getSharedPreferences("db" ,  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // For id "abc" the key is "download:abc". apply() writes in the background, unlike the
        // commit() in SendStatus.
        editor.putBoolean("download:"+id, true);
        editor.apply();
    }
    static String getDate(){
        // The format gives the abbreviated day name, day of month, abbreviated month, four-digit
        // year and 24-hour time in the default locale. A new formatter per call avoids sharing a
        // SimpleDateFormat, which is not thread-safe.
        final DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        return df.format(Calendar.getInstance().getTime());
    }
}
