/*
 * Shows one card, chosen by the "id" extra, with its text, title, date and image, kept live from
 * the "cards" node of the Firebase Realtime Database. onCreate binds views and preferences first,
 * puts the screen in a loading state, then attaches the card listener; each data update fills the
 * views and clears the busy flag. Until that happens, the love button, the download button and the
 * long-press dialog do nothing. Per-device state lives in the "db" preferences under "loved:"+id
 * and "read:"+id, so a love and a read are each pushed to the database only once while those flags
 * are kept.
 */
package com.fenrenia.the_chosen_designers;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ShowActivity extends AppCompatActivity {
    CollapsingToolbarLayout layout_title;
    /**
     * title and cDate keep these placeholders until the first database update replaces them.
     */
    String cDate = "Today";
    String title = "title";
    String id;
    TextView tv,tv_date;
    FloatingActionButton fab,fabDownload;
    /**
     * Starts true and is set back to true by Reset; only a successful onDataChange sets it false,
     * and that guards every action that needs the loaded url or text.
     */
    boolean  busy = true;
    SharedPreferences sp;
    DatabaseReference mDataLoves,mData;
    ValueEventListener mDataListener;
    View card;
    ImageView imageView;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_show);
        setSupportActionBar(toolbar);
        // Key of the card under "cards"; it is also the child key under "loves" and "read" and
        // part of both preference keys.
        id = getIntent().getStringExtra("id");
        // SetRef must run first, since Reset and every listener below use the views and
        // preferences it assigns.
        SetRef();
        Reset();
        // The button is hidden, then made visible after 100 ms and given the bounce animation, so
        // it appears with the bounce rather than at once.
        fab.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                fab.setVisibility(View.VISIBLE);
                didTapButton(fab);
            }
        }, 100);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy==true)
                    return;
                else
                    LoveProcess(view);
            }
        });
        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy==true)
                    return;
                else
                    DownloadImg();


            }
        });
        // The value listener fires once with the current data and again on every later change to
        // this card, so the shown card follows the database until the screen is destroyed.
        mData = FirebaseDatabase.getInstance().getReference().child("cards").child(id);
        mDataListener = mData.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any exception while reading the snapshot is swallowed; because busy is cleared
                // only on the last line, the actions stay disabled if it fails partway.
                try {
                    myNote mNote = dataSnapshot.getValue(myNote.class);
                    // Called on every update, but Readit pushes only the first time for this
                    // device.
                    Readit();
                    tv.setText(mNote.getText());
                    title = mNote.getTitle();
                    cDate = mNote.getDate();
                    tv_date.setText(cDate);
                    layout_title.setTitle(title);
                    url = mNote.getImg();
                    // Glide bound to the activity ties this load to the activity's lifecycle.
                    Glide.with(ShowActivity.this).load(url).crossFade().into(imageView);
                    busy = false;
                }catch (Exception e){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

        card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (busy==false)
                    ShowDialog();
                // Returning true consumes the long press even while busy, so no normal click
                // follows it.
                return true;
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the listener would keep writing into the views of a destroyed activity.
        mData.removeEventListener(mDataListener);
    }

    /**
     * On the first call for this card on this device, sets the "read:"+id flag and pushes the
     * current date string under "read/<id>"; commit writes the flag synchronously before the push.
     */
    private void Readit() {
        boolean b = sp.getBoolean("read:"+id,false);
        if(b==false){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("read:"+id,true);
            editor.commit();
            FirebaseDatabase.getInstance().getReference().child("read").child(id).push().setValue(getDate());

        }
    }
    /**
     * Puts placeholder text in the views and disables actions until data arrives; the fab shows
     * the red heart if this device already loved the card, otherwise the white one.
     */
    private void Reset() {
        tv.setText(getString(R.string.loading));
        layout_title.setTitle(getString(R.string.loading));
        tv_date.setText("..");
        busy = true;
        boolean b = sp.getBoolean("loved:"+id,false);
        if(b==true){
            fab.setImageResource(R.drawable.ic_favorite_red_24dp);
        }else
            fab.setImageResource(R.drawable.ic_favorite_white_24dp);
    }


    /**
     * Plays the bubble animation on the given view, with its interpolator replaced by a
     * MyBounceInterpolator built from 0.2 and 20.
     */
    public void didTapButton (View view) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bubble);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        view.startAnimation(myAnim);
    }
    /**
     * Long-press menu on a transparent Holo dialog: share copies the card text to the clipboard
     * and save starts the same download as the second button; both close the dialog.
     */
    private void ShowDialog() {
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        View shareView = dialog.findViewById(R.id.share_dialog);
        View saveView = dialog.findViewById(R.id.save_dialog);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy",SetupText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),R.string.Copied_to_clipboard,Toast.LENGTH_SHORT).show();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadImg();
                dialog.dismiss();
            }
        });
    }
    /**
     * Request code passed with the storage permission request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * On API 23 and above without write-storage permission, this call only asks for it and
     * downloads nothing, so the user must tap again once it is granted. Otherwise it passes url,
     * the title strings and the name "chosen-pic.jpg" to AppProcess.Download, then passes id to
     * AppProcess.sendDownload.
     */
    private void DownloadImg() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_ASK_PERMISSIONS);
        else {
            AppProcess.Download(url, "Chosen Pic", "Chosen Pic", "chosen-pic.jpg", this);
            AppProcess.sendDownload(this,id);
        }


    }

    /**
     * The copied text is whatever the text view shows at that moment, which is the card text once
     * loaded.
     */
    private String SetupText() {
        return tv.getText().toString();
    }


    /**
     * One-way: the first tap on this device pushes the current date under "loves/<id>", turns the
     * heart red, shows a snackbar and stores "loved:"+id; later taps change nothing, and a love
     * cannot be undone here.
     */
    private void LoveProcess(View v) {
        boolean b = sp.getBoolean("loved:"+id,false);
        SharedPreferences.Editor editor = sp.edit();
        if( b==false ) {
            mDataLoves.child(id).push().setValue(getDate());
            FloatingActionButton fa = (FloatingActionButton) v;
            fa.setImageResource(R.drawable.ic_favorite_red_24dp);
            Snackbar.make(v,R.string.love_card, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            editor.putBoolean("loved:"+id,true);
            editor.commit();
        }
    }

    /**
     * Formats the current time as short weekday, day without leading zero, short month name,
     * four-digit year and 24-hour time, in the default locale and time zone; a new formatter is
     * built on each call.
     */
    private String getDate() {
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Binds the views, opens the "db" preferences and the "loves" reference; the rest of the
     * activity reads these fields.
     */
    private void SetRef() {
        imageView = (ImageView) findViewById(R.id.img_show);
        tv_date = (TextView) findViewById(R.id.date_show);
        layout_title = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_show);
        tv = (TextView) findViewById(R.id.text_show);
        sp = getSharedPreferences("db", Context.MODE_PRIVATE);
        mDataLoves = FirebaseDatabase.getInstance().getReference().child("loves");
        card = findViewById(R.id.card_show);
        fab = (FloatingActionButton) findViewById(R.id.fab_show);
        fabDownload = (FloatingActionButton) findViewById(R.id.fab_show2);
    }

}
