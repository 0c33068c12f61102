package com.fenrenia.the_chosen_designers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AllCardsTest extends Seeded {
    @Test
    public void listsEveryCardAndOpensTheTappedOne() {
        ViewAllCardsActivity activity = Robolectric.buildActivity(ViewAllCardsActivity.class).setup().get();
        run(500);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv);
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
}
