/*
 * Drives ShowActivity over seeded card 1. It checks the card's title, date and text, the one read
 * recorded per install and live text updates that stop once the screen is destroyed. It also
 * checks a single love per heart, a download gated on the storage permission, and copying the text
 * through the long-press dialog.
 */
package com.fenrenia.the_chosen_designers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CardScreenTest extends Seeded {
    private ActivityController<ShowActivity> screen;

    /**
     * Builds the screen through its full lifecycle with the card id as an extra and runs the
     * looper 500 ms. It keeps the controller, so a test can destroy the last screen it opened.
     */
    private ShowActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class).putExtra("id", id);
        screen = Robolectric.buildActivity(ShowActivity.class, intent).setup();
        run(500);
        return screen.get();
    }

    @Test
    public void showsCardAndRecordsOneReadPerInstall() {
        ShowActivity activity = open("1");
        assertEquals("Blue hour", activity.layout_title.getTitle().toString());
        assertEquals("Mon, 1 Jun", activity.tv_date.getText().toString());
        assertEquals("Blue text", activity.tv.getText().toString());
        // Opening the card a second time must still leave a single child under read/1.
        open("1");
        assertEquals(1, read("read/1").getChildrenCount());

        set("cards/1/text", "New text");
        screen.pause().stop().destroy();
        set("cards/1/text", "Newer text");
        assertEquals("New text", screen.get().tv.getText().toString());
    }

    @Test
    public void heartLovesTheCardOnce() {
        ShowActivity activity = open("1");
        activity.fab.performClick();
        // The second tap must neither add a love nor turn the heart back from red.
        activity.fab.performClick();
        assertEquals(1, read("loves/1").getChildrenCount());
        assertEquals(R.drawable.ic_favorite_red_24dp, shadowOf(activity.fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void saveAsksForStoragePermissionThenDownloads() {
        ShowActivity activity = open("1");
        // Without the permission, the tap only asks for WRITE_EXTERNAL_STORAGE; no download is
        // queued and nothing is recorded.
        activity.fabDownload.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, read("downloads/1").getChildrenCount());

        // Once the permission is granted, one tap gives one DownloadManager request and one entry
        // under downloads/1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.fabDownload.performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(1, read("downloads/1").getChildrenCount());
    }

    @Test
    public void longPressShareCopiesTheText() {
        ShowActivity activity = open("1");
        // The long press opens a dialog; clicking its share_dialog view must put the card text on
        // the clipboard.
        activity.card.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Blue text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
