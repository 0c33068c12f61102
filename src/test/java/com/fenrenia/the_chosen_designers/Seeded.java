/*
 * Base of the Robolectric tests. The database stub posts its listener calls to the main looper. So
 * the helpers here write and read the tree and then run that looper, letting callbacks land before
 * the next assertion.
 */
package com.fenrenia.the_chosen_designers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Seeds a new database, with no listener of an earlier test left, with two cards before each
 * test; card 2 is the newest and has one love.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Seeded {
    @Before
    public void seed() throws Exception {
        // Clearing the private static singleton makes getInstance build a new database. Listeners
        // added in an earlier test stay with the old instance.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Writing at the root replaces the whole tree, so anything loaded from a data file is
        // dropped.
        FirebaseDatabase.getInstance().getReference().setValue(map(
                "cards", map("1", map("title", "Blue hour", "date", "Mon, 1 Jun", "text", "Blue text", "img", "http://localhost/1.png"),
                        "2", map("title", "No picture", "date", "Mon, 8 Jun", "text", "Plain text", "img", "non")),
                "notify", map("id", "2"),
                "loves", map("2", map("-a", "Mon, 8 Jun")),
                "version", 1.6));
        run(0);
    }

    /**
     * Takes alternating keys and values; keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. For example, map("id", "2") gives {id=2}.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static void set(String path, Object value) {
        // A null value removes the node at the path.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        run(0);
    }

    /** Runs the main looper for the given time. */
    static void run(long millis) {
        // Advances the paused looper's clock and runs every task that falls due, including delayed
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static DataSnapshot read(String path) {
        // A one-element array, since the anonymous listener can only capture an effectively final
        // local.
        final DataSnapshot[] read = new DataSnapshot[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        // Adding a listener posts the current value at once, so one run delivers it. Removing it
        // right after keeps later writes from replacing the result. A missing path gives a
        // snapshot whose value is null and whose child count is 0.
        ref.addValueEventListener(listener);
        run(0);
        ref.removeEventListener(listener);
        return read[0];
    }
}
