/*
 * Drives the all-cards list over the two seeded cards. It checks each row's title, date, love
 * count and image visibility, and that tapping a row starts ShowActivity with that card's id. It
 * also checks that a row bound again to another card and a destroyed screen stop following
 * database changes.
 */
package com.fenrenia.the_chosen_designers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AllCardsTest extends Seeded {
    @Test
    public void listsEveryCardAndOpensTheTappedOne() {
        ViewAllCardsActivity activity = Robolectric.buildActivity(ViewAllCardsActivity.class).setup().get();
        run(500);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv);
        // The rows are expected in key order: position 0 is card 1, which has an image URL and no
        // loves, and position 1 is card 2, with img "non" and one seeded love.
        ViewAllCardsActivity.CardHolder first = (ViewAllCardsActivity.CardHolder) list.findViewHolderForAdapterPosition(0);
        ViewAllCardsActivity.CardHolder second = (ViewAllCardsActivity.CardHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Blue hour", first.tv_title.getText().toString());
        assertEquals("Mon, 1 Jun", first.tv_date.getText().toString());
        assertEquals("0", first.tv_love_count.getText().toString());
        assertEquals(View.VISIBLE, first.img.getVisibility());
        assertEquals("No picture", second.tv_title.getText().toString());
        assertEquals("1", second.tv_love_count.getText().toString());
        assertEquals(View.GONE, second.img.getVisibility());

        second.view.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("id"));
    }

    @Test
    public void reusedRowShowsItsNewCardAndClosedListFollowsNoChange() {
        ActivityController<ViewAllCardsActivity> screen = Robolectric.buildActivity(ViewAllCardsActivity.class).setup();
        run(500);
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.rv);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A spare holder is bound first to card 2 and then to card 1, with the looper run after
        // each bind. A love added to card 2 must then leave it showing card 1's count 0 and its
        // visible image.
        ViewAllCardsActivity.CardHolder row = (ViewAllCardsActivity.CardHolder) adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        run(0);
        adapter.bindViewHolder(row, 0);
        run(0);
        set("loves/2/-b", "Tue, 9 Jun");
        assertEquals("0", row.tv_love_count.getText().toString());
        assertEquals(View.VISIBLE, row.img.getVisibility());

        ViewAllCardsActivity.CardHolder shown = (ViewAllCardsActivity.CardHolder) list.findViewHolderForAdapterPosition(1);
        // The row on screen for card 2 counts the seeded love plus the new one.
        assertEquals("2", shown.tv_love_count.getText().toString());
        // After destroy, neither a further love nor a third card may reach the last shown row or
        // the adapter's count.
        screen.pause().stop().destroy();
        set("loves/2/-c", "Wed, 10 Jun");
        set("cards/3", Seeded.map("title", "Third", "date", "Tue, 9 Jun", "text", "Third text", "img", "non"));
        assertEquals("2", shown.tv_love_count.getText().toString());
        assertEquals(2, adapter.getItemCount());
    }
}
