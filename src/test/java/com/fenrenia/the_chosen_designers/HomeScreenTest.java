/*
 * Drives MainActivity over the seeded database. It checks the newest-card header that follows
 * notify/id and its love count, the grid of every card, and the ways to open a card. It also
 * checks the update prompt on a higher remote version, a single usage record, the unread tooltip,
 * the settings menu with the language it applies, and the alarm that starts MyService.
 */
package com.fenrenia.the_chosen_designers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeScreenTest extends Seeded {
    /**
     * Runs the looper one second after setup so posted database callbacks and delayed work have
     * run before any check.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        return activity;
    }

    /**
     * Each call takes the next started activity off the shadow's queue, so calls must follow the
     * order of the taps.
     */
    private static void assertOpensCard(MainActivity activity, String id) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
    }

    @Test
    public void showsNewestCardAndGridOfAllCards() {
        MainActivity activity = launch();
        // The seed points notify/id at "2", so the header shows card 2 with its one love, and the
        // grid holds both cards.
        assertEquals("No picture", activity.card_title.getText().toString());
        assertEquals("Mon, 8 Jun", activity.card_date.getText().toString());
        assertEquals("1", activity.love_count.getText().toString());
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());

        set("loves/2/-b", "Tue, 9 Jun");
        set("notify/id", "1");
        assertEquals("Blue hour", activity.card_title.getText().toString());
        assertEquals("0", activity.love_count.getText().toString());

        set("notify", null);
        assertEquals("Blue hour", activity.card_title.getText().toString());
    }

    @Test
    public void closedHomeScreenFollowsNoChange() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        run(1000);
        // After destroy, a higher version, a love, a third card and a new notify id must all go
        // unseen: there is no prompt, and the header and grid keep their seeded state.
        home.pause().stop().destroy();
        set("version", 1.7);
        set("loves/2/-b", "Tue, 9 Jun");
        set("cards/3", map("title", "Third", "date", "Tue, 9 Jun", "text", "Third text", "img", "non"));
        set("notify/id", "3");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No picture", home.get().card_title.getText().toString());
        assertEquals("1", home.get().love_count.getText().toString());
        assertEquals(2, home.get().recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void newestCardGridImageAndRandomPickOpenCards() {
        MainActivity activity = launch();
        activity.card.performClick();
        // Lets anything the click posted run before the started activity is read.
        run(0);
        assertOpensCard(activity, "2");

        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpensCard(activity, "1");

        assertEquals(android.view.View.VISIBLE, activity.giveBtn.getVisibility());
        activity.giveBtn.performClick();
        String id = shadowOf(activity).getNextStartedActivity().getStringExtra("id");
        // The random pick may open either seeded card.
        assertTrue(id.equals("1") || id.equals("2"));
    }

    @Test
    public void onlyANewerRemoteVersionPromptsForTheUpdate() {
        MainActivity activity = launch();
        // The seeded remote version 1.6 must raise no prompt; raising it to 1.7 must.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        set("version", 1.7);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The positive button is expected to open the Play Store page for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.fenrenia.the_chosen_designers", store.getDataString());
    }

    @Test
    public void firstStartAloneRecordsUsage() {
        launch();
        // A second launch must not add a second usage record.
        launch();
        assertEquals(1, read("usage").getChildrenCount());
    }

    @Test
    public void unreadNewestCardGetsTheTooltip() {
        // No "read:2" preference exists after seeding, so newest card 2 counts as unread and the
        // tooltip must show.
        launch();
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("You have not read this card yet", ((TextView) tooltip.getContentView()).getText().toString());
        assertTrue(tooltip.isShowing());
    }

    @Test
    public void readNewestCardGetsNoTooltip() {
        // Marking card 2 read before launch must stop the tooltip.
        RuntimeEnvironment.getApplication().getSharedPreferences("db", Context.MODE_PRIVATE).edit().putBoolean("read:2", true).commit();
        launch();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void settingsMenuOpensSettingsAndChosenLanguageApplies() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The chosen language is stored, so it shows up on the next launch of the home screen,
        // here as Arabic text on the random-card button.
        screen.findViewById(R.id.lang_ar).performClick();
        assertEquals("بطاقة عشوائية", launch().giveBtn.getText().toString());
    }

    @Test
    public void alarmSetByHomeScreenStartsMyService() throws Exception {
        launch();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Firing the scheduled alarm's PendingIntent and running the looper must end in a start of
        // MyService.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        run(0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
    }
}
