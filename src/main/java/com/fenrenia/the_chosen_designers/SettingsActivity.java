/*
 * Binds a switch and a three-way language radio group to the "db" preferences of the app. Each is
 * set from the stored value first, and only then gets its listener, which writes every later
 * change back at once.
 */
package com.fenrenia.the_chosen_designers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

/**
 * Turns new-card notifications on or off ("show_notification", read by MyService) and picks the
 * language ("local_code", applied by MainActivity.SetupLang when it starts). Both live in "db".
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Filled in onCreate before either listener is attached; both anonymous listeners write
     * through it.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sp = getSharedPreferences("db", MODE_PRIVATE);

        Switch notification = (Switch) findViewById(R.id.switch_notification);
        // With nothing stored, the switch starts on, so notifications stay on until the user turns
        // them off.
        notification.setChecked(sp.getBoolean("show_notification", true));
        // The listener is attached after setChecked, so putting in the stored state does not write
        // it straight back.
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously before returning, so a reader that starts right
                // after sees the new value.
                sp.edit().putBoolean("show_notification", isChecked).commit();
            }
        });

        RadioGroup lang = (RadioGroup) findViewById(R.id.lang_group);
        String localCode = sp.getString("local_code", "non");
        // Any stored code other than "en" or "ar" checks the "non" button; for example "fr" shows
        // as lang_non.
        lang.check(localCode.equals("en") ? R.id.lang_en : localCode.equals("ar") ? R.id.lang_ar : R.id.lang_non);
        lang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The reverse of the mapping above: every id other than the two language buttons
                // saves "non", so a stored code always maps back to the same button.
                String code = checkedId == R.id.lang_en ? "en" : checkedId == R.id.lang_ar ? "ar" : "non";
                sp.edit().putString("local_code", code).commit();
            }
        });
    }
}
