/*
 * Checks the storage rules through AsyncStickyRepository, the repository the presenters use.
 * Insert hands back an id, and update and delete answer 1 for a note that is found and 0 once it
 * is gone. loadAll returns the notes in insertion order. Every call answers through a callback, so
 * answer() and loadAll() collect the result into a list, poll with waitFor until it is filled, and
 * take the first entry.
 */
package com.ixbevik.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Looper;

import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.sticky.db.AsyncStickyRepository;
import com.ixbevik.sticky.db.StickyRepository;
import com.ixbevik.sticky.db.StickyResultCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** the storage's rules, through the repository that the presenters use */
public class StickyRepositoryTest extends AppTestBase {

    private final StickyRepository repository = new AsyncStickyRepository();

    @Test
    public void insertGivesTheIdThatUpdateAndDeleteUse() {
        Sticky first = note("first", 1000, 2000, 0);
        Sticky second = note("second", 1000, 2000, 0);
        // Each id comes from the insert result, so the later update and delete reach the right
        // row.
        first.setId(insert(first));
        second.setId(insert(second));
        assertNotEquals(first.getId(), second.getId());

        first.getContent().setText("first, edited");
        first.setStickyColor(2);
        // After the update, the reload shows the same id with the new text and colour, while the
        // second note is left untouched.
        assertEquals(1L, answer(callback -> repository.update(first, app, callback)));
        List<Sticky> stored = loadAll();
        assertEquals(first.getId(), stored.get(0).getId());
        assertEquals("first, edited", stored.get(0).getContent().getText());
        assertEquals(2, stored.get(0).getStickyColor());
        assertEquals("second", stored.get(1).getContent().getText());

        assertEquals(1L, answer(callback -> repository.delete(first, app, callback)));
        // Deleting the same note again answers 0 rather than calling onFailure.
        assertEquals(0L, answer(callback -> repository.delete(first, app, callback)));
        stored = loadAll();
        assertEquals(1, stored.size());
        assertEquals(second.getId(), stored.get(0).getId());
    }

    private long insert(Sticky sticky) {
        return answer(callback -> repository.insert(app, sticky, callback));
    }

    private List<Sticky> loadAll() {
        // A list serves as the holder because the lambda may capture only effectively final
        // locals; while it is empty, no answer has come yet.
        final List<List<Sticky>> loaded = new ArrayList<>();
        repository.loadAll(app, stickies -> loaded.add(stickies));
        waitFor(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    /** what the call hands to onSuccess, which comes on the main thread */
    private static long answer(java.util.function.Consumer<StickyResultCallback> call) {
        final List<Long> answers = new ArrayList<>();
        call.accept(new StickyResultCallback() {
            @Override
            public void onSuccess(Long result) {
                // Checks that each result is delivered on the main looper, not on the thread that
                // did the storage work.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                answers.add(result);
            }

            @Override
            public void onFailure() {
                // A reported failure becomes an AssertionError instead of a result.
                throw new AssertionError("failed");
            }
        });
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }
}
