/*
 * Main screen. It shows the newest announced card (title, date and love count) above a grid of
 * every child of Firebase "cards", and opens ShowActivity for a tapped row, a random card or the
 * newest card. onCreate must apply the language before inflating, and bind views in SetRef before
 * Reset and any listener touch them. A listener on "notify" re-targets the love and title
 * listeners whenever notify/id changes. The unread tooltip needs two flags: one set by that
 * listener and one set by ShowUp after the first grid row is bound. onDestroy detaches the
 * listeners that onCreate attaches.
 */
package com.fenrenia.the_chosen_designers;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Used to build the store-page intent in Rate and in the update dialog.
     */
    private static final String APP_PNAME = "com.fenrenia.the_chosen_designers";
    /**
     * Compared against the numeric value at the remote "version" path in CheckForUpdates.
     */
    private static final double APP_VERSION = 1.6;

    RecyclerView recyclerView;
    View progress , card , img;
    TextView card_title ,card_date ,tv_version ,love_count;
    Button giveBtn;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    DatabaseReference mData , titleRef , mDataCards ,loveRef;
    /**
     * The listener objects are kept so they can be moved between paths and removed in onDestroy.
     */
    ValueEventListener love_valueEventListener , title_valueEventListener , id_valueEventListener , version_valueEventListener;
    FirebaseRecyclerAdapter<myNote, picsHolder> adapter;
    boolean mShowCard = false;
    ProgressDialog mDialog;
    ArrayList<String> IDs = new ArrayList<>();
    /**
     * Holds "non" until notify/id first arrives, so loveRef starts out pointing at loves/non.
     */
    String id = "non" ;
    String title = "Loading..";

    private boolean mShowTooltip1 = false;
    private boolean mShowTooltip2 = false;
    /**
     * True until the first grid item is bound, so that ShowUp runs only once.
     */
    private boolean firstBind = true;



    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetupLang();
        // SetupLang runs before this line so the inflated layout picks up the chosen locale's
        // resources.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Setup SharedPreferences
        SetRef();

        //Reset Some needs
        Reset();

        mShowTooltip2 = false;
        mShowTooltip1 = false;

        mShowCard = false;

        mDialog = new ProgressDialog(this);
        // notify/id holds the key of the newest card under "cards" and "loves".
        mData = FirebaseDatabase.getInstance().getReference().child("notify");
        mDataCards = FirebaseDatabase.getInstance().getReference().child("cards");
        // keepSynced keeps a local copy of these paths current, so listeners can fire from the
        // cache without waiting for a fresh fetch.
        mData.keepSynced(true);
        mDataCards.keepSynced(true);
        //Start title
        titleRef = FirebaseDatabase.getInstance().getReference().child("cards");
        //Start love
        loveRef = FirebaseDatabase.getInstance().getReference().child("loves").child(id);


        //Love
        love_valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Shows the number of direct children under loves/<id>; for example, three
                // children show "3".
                love_count.setText(dataSnapshot.getChildrenCount()+"");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };



        //Get Title
        title_valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If cards/<id> is missing, getValue returns null and the following call throws.
                // The exception is swallowed, so the title and date keep the placeholders set by
                // Reset.
                try {
                    myNote card = dataSnapshot.getValue(myNote.class);
                    title = card.getTitle();
                    String date = card.getDate();

                    //Set Title and date
                    SetupDate(date);
                    SetupTitle(title);

                }catch (Exception e){

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The returned listener is stored so onDestroy can detach it from mData.
        id_valueEventListener = mData.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // notify/id is missing until the first card is announced; the screen waits for it.
                if (dataSnapshot.child("id").getValue() == null) return;
                // Each change of the newest id reruns the tooltip check and moves both card
                // listeners to the new id.
                id = dataSnapshot.child("id").getValue().toString(); //newest id

                //Setup Tooltip
                boolean readed = sp.getBoolean("read:"+id , false);
                // ShowTooltip also requires mShowTooltip2, set once ShowUp has run; whichever
                // comes last shows the tooltip.
                if(!readed) {
                    mShowTooltip1 = true;
                    ShowTooltip();
                }else{
                    mShowTooltip1 = false;
                }

                //Remove the old love listenner
                loveRef.removeEventListener(love_valueEventListener);
                //Init love
                loveRef  = FirebaseDatabase.getInstance().getReference().child("loves").child(id);
                // The same listener object was removed from the old path first. Otherwise the
                // count shown would flip between the old and new card's loves.
                loveRef.addValueEventListener(love_valueEventListener);

                //Remove the old title listenner
                titleRef.removeEventListener(title_valueEventListener);
                //Start title
                titleRef = FirebaseDatabase.getInstance().getReference().child("cards").child(id);
                // As with the love listener, the title listener is detached from the previous card
                // before being attached to cards/<new id>.
                titleRef.addValueEventListener(title_valueEventListener);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //Start service
        Intent i = new Intent(this , MyService.class);
        // MyService watches notify/id independently of this activity and posts a notification when
        // it changes.
        startService(i);


        //Set the repeating alarm
        AppProcess.setMainAlarm(this);


        //Send View Status
        SendStatus();

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap's id listener is removed once it has an id. This flag lets only the
                // first callback after a tap open ShowActivity.
                mShowCard = true;
                mDialog.setMessage(getString(R.string.showing_progress));
                mDialog.show();
                // The id is read fresh from notify/id on each tap instead of reusing the id field,
                // and the progress dialog stays up until a value exists.
                final DatabaseReference mDataID = mData.child("id");
                mDataID.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A null value means no card has been announced yet; the listener stays
                        // attached and waits.
                        if (dataSnapshot.getValue() == null) return;
                        // The listener removes itself on the first real value, so later id changes
                        // do not reopen ShowActivity.
                        mDataID.removeEventListener(this);
                        id = dataSnapshot.getValue().toString();
                        if (mShowCard) {
                            mShowCard = false;
                            mDialog.dismiss();
                            Intent i = new Intent(MainActivity.this, ShowActivity.class);
                            i.putExtra("id", id);
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });




        //Get all limited images
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("cards");

        // Binds each child of "cards" as a myNote into row_img through picsHolder. The adapter
        // keeps listening to "cards" until cleanup() in onDestroy.
        adapter = new FirebaseRecyclerAdapter<myNote, picsHolder>(myNote.class, R.layout.row_img, picsHolder.class, ref) {
            @Override
            protected void populateViewHolder(picsHolder viewHolder, myNote model, final int position) {

                // The first bind means at least one card has loaded. This is what starts the
                // ShowUp animations and reveals the random button.
                if(firstBind){
                    ShowUp();
                    firstBind = false;
                }

                //Get Url
                progress.setVisibility(View.GONE);

                final String url = model.getImg();
                final  String date = model.getDate();
                // Taken at bind time while position still matches this row.
                final String key = getRef(position).getKey();

                viewHolder.setImg(url , MainActivity.this);
                //Listener...
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //To show full details
                        Intent i = new Intent(MainActivity.this, ShowActivity.class);
                        //Set Url Tag
                        i.putExtra("url" , url);
                        i.putExtra("date" , date);
                        // The key is taken with the url and date when the row is bound, so it stays
                        // this row's card when cards are added above it.
                        i.putExtra("id" , key);
                        //Start the actitvit with value
                        startActivity(i);

                    }
                });
            }
        };

        //Calculat Smallest width
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
        // For example, 1080 px at density 3.0 is 360 dp, and 360 / 110 = 3.27, which truncates to
        // 3 columns.
        int columnCount = (int) (dpWidth / 110);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        //Random pic
        giveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Math.random() is in [0,1), so pos is in 0..count-1; for example, with 10 cards
                // and 0.57 it gives 5. The button stays invisible from Reset until ShowUp runs
                // after the first row is bound.
                final int pos = (int)(adapter.getItemCount()*Math.random());
                myNote imgMember = adapter.getItem(pos);
                String url = imgMember.getImg();
                String date = imgMember.getDate();

                Intent i = new Intent(MainActivity.this, ShowActivity.class);
                i.putExtra("url", url);
                i.putExtra("date", date);
                // Passes the card's database key so ShowActivity gets the same id as the other two
                // entry points.
                i.putExtra("id", adapter.getRef(pos).getKey());
                //Start
                startActivity(i);
            }
        });

        //Update?
        CheckForUpdates();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is removed from the reference it was last attached to. love and title may
        // have moved since onCreate, which is why the fields are reused here.
        mData.removeEventListener(id_valueEventListener);
        loveRef.removeEventListener(love_valueEventListener);
        titleRef.removeEventListener(title_valueEventListener);
        // A fresh reference to the same "version" path is enough, because removal matches the
        // listener on that path.
        FirebaseDatabase.getInstance().getReference().child("version").removeEventListener(version_valueEventListener);
        // Stops the adapter's own listener on "cards".
        adapter.cleanup();
    }

    private void SetupDate(String date) {
        card_date.setText(date);
    }

    /**
     * Shows a transparent-background dialog from R.layout.rate. Tapping rate_it opens the store
     * page for APP_PNAME.
     */
    private void Rate(){
        final Dialog dl = new Dialog(this , android.R.style.Theme_Holo_Dialog_NoActionBar);
        dl.setContentView(R.layout.rate);
        dl.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dl.show();

        View mView = dl.findViewById(R.id.rate_it);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+APP_PNAME)));
            }
        });
    }

    /**
     * Same key and path as AppProcess.SendStatus, so across both only the first call while "sent"
     * is unset pushes a usage entry.
     */
    private void SendStatus() {
        boolean sent = sp.getBoolean("sent" , false);
        if(!sent){
            editor.putBoolean("sent", true);
            editor.commit();
            DatabaseReference usageRef = FirebaseDatabase.getInstance().getReference().child("usage");
            usageRef.push().setValue(getDate());
        }
    }
    private String getDate(){
        // Same pattern as AppProcess.getDate. It uses the default locale, which SetupLang may have
        // changed.
        final DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        return df.format(Calendar.getInstance().getTime());
    }

    /**
     * The listener stays attached, so the dialog can appear again each time the remote version
     * changes while this activity exists.
     */
    private void CheckForUpdates() {
        DatabaseReference vRef = FirebaseDatabase.getInstance().getReference().child("version");
        version_valueEventListener = vRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // A missing or non-numeric value throws here and is swallowed, so no dialog
                    // appears. For example, "1.7" parses to 1.7, which is above 1.6 and shows the
                    // prompt.
                    double d = Double.parseDouble(dataSnapshot.getValue().toString());
                    if (d > APP_VERSION) {
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(R.string.new_update)
                                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
                                    }
                                })
                                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Do Nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }catch (Exception e){
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void SetupLang() {
        SharedPreferences sp = getSharedPreferences("db" , MODE_PRIVATE);
        // "non" means no language has been chosen, and the system locale is kept.
        String localCode = sp.getString("local_code" , "non");
        if(!localCode.equals("non")) {
            // "en" or "ar"
            Locale locale = new Locale(localCode);
            // Changing the process default also changes the locale getDate uses for day and month
            // names.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    private void Connecting(){
        // .info/connected is the client's own connection state, not data stored in the database.
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value is read into a local and nothing else is done with it.
                boolean connected = snapshot.getValue(Boolean.class);
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void SetupTitle(String title){
            card_title.setText(title);
    }

    private void ShowTooltip(){
        // Called from both the notify listener and ShowUp; the tooltip appears on whichever call
        // finds both flags true.
        if(mShowTooltip1 && mShowTooltip2) {
            // Anchored above the card, it closes on a touch inside or outside. It activates after
            // 800 ms and shows after 300 ms.
            Tooltip.TooltipView tooltipView = Tooltip.make(MainActivity.this,
                    new Tooltip.Builder(100)
                            .anchor(card, Tooltip.Gravity.TOP)
                            .closePolicy(new Tooltip.ClosePolicy()
                                    .insidePolicy(true, true)
                                    .outsidePolicy(true, true), 0)
                            .activateDelay(800)
                            .showDelay(300)
                            .text(getString(R.string.unread_card))
                            .maxWidth(500)
                            .withArrow(true)
                            .withOverlay(true)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .build()
            );
            tooltipView.show();
        }
    }
    //Animation Code
    public void didTapButton(View view) {
        // Plays R.anim.bubble on the given view with MyBounceInterpolator in place of the default
        // interpolator.
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bubble);
        // Use custom animation interpolator to achicve the bubble effect
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        // Animate the button when user tapped
        view.startAnimation(myAnim);
    }

    /**
     * Both Runnables run on the main thread after 200 ms and 700 ms. The tooltip flag is set only
     * after the image's bounce has started.
     */
    private void ShowUp(){
        //giveBtn
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                giveBtn.setVisibility(View.VISIBLE);
                didTapButton(giveBtn);
            }
        },200);
        //Note
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                didTapButton(img);
                mShowTooltip2 = true;
                ShowTooltip();
            }
        },700);



    }

    private void  Reset(){
        // Hidden until ShowUp, so the random button cannot be tapped before any card is loaded.
        giveBtn.setVisibility(View.INVISIBLE);
        SetupTitle(getString(R.string.loading_title));
        SetupDate("..");
    }
    /**
     * Must run after setContentView; every later step in onCreate assumes these fields are set.
     */
    private void SetRef(){
        sp = getSharedPreferences("db" , MODE_PRIVATE);
        editor = sp.edit();
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        progress = findViewById(R.id.progressBar2);
        card = findViewById(R.id.linear1);
        giveBtn = (Button) findViewById(R.id.giveBtn);
        card_title = (TextView)  findViewById(R.id.main_card_title);
        card_date = (TextView) findViewById(R.id.textView);
        img = findViewById(R.id.main_img);
        love_count = (TextView) findViewById(R.id.card_love_count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        // Only the settings item is handled here; any other item goes to the default handling and
        // its result is returned.
        switch (item.getItemId()){
            case R.id.action_settings:
                openSettings();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    private void openSettings() {
        //To show the settings
        Intent i = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(i);
    }
}
