/*
 * Drives the main list screen under Robolectric. Notes are stored through the base class, the
 * screen is launched, and the assertions read the toolbar, the empty-state view, the list's
 * adapter and its item views. Filters are picked through the activity's options menu by item id,
 * and a reload is triggered by calling the SwipeRefreshLayout's listener directly. Back is pressed
 * twice to check the exit guard. Each test places its notes relative to the current time, so what
 * each filter shows depends on where now falls against each note's start and end.
 */
package com.ixbevik.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixbevik.rb.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Seeing the notes, filtering the list, and Back on the list */
public class StickyListTest extends AppTestBase {

    @Test
    public void launcherShowsTitleAndEmptyView() {
        // With nothing stored, the screen must show the empty-state view, and its adapter must
        // hold zero items.
        MainActivity main = launchList();
        assertEquals(app.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noSticky).getVisibility());
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void showsEachNoteInItsColourAndPullReloadsWithoutDoubling() throws Exception {
        long now = System.currentTimeMillis();
        // The last argument is the colour index; the assertions below expect index 2 to draw a
        // brown background with white text.
        store("first", now, now + DAY, 0);
        store("second", now, now + DAY, 2);
        MainActivity main = launchList();
        assertEquals(Arrays.asList("first", "second"), shownTexts(main));
        assertEquals(View.GONE, main.findViewById(R.id.noSticky).getVisibility());
        TextView second = (TextView) item(main, 1);
        assertEquals(app.getResources().getColor(R.color.brown), ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.white), second.getCurrentTextColor());

        // The third note is stored after launch, so it can only appear through the pull. The
        // expected list of exactly three items shows that the reload replaces what is shown rather
        // than appending to the two items already there.
        store("third", now, now + DAY, 1);
        pullToRefresh(main);
        assertEquals(Arrays.asList("first", "second", "third"), shownTexts(main));
    }

    @Test
    public void filtersByTimeAndWidget() {
        long now = System.currentTimeMillis();
        // One note ended a day ago, one spans now, and one starts tomorrow, so each time filter
        // should pick exactly one of them.
        store("ended", now - 2 * DAY, now - DAY, 0);
        store("doing", now - DAY, now + DAY, 0);
        store("planned", now + DAY, now + 2 * DAY, 0);
        MainActivity main = launchList();

        filter(main, R.id.main_menu_completed);
        assertEquals(Collections.singletonList("ended"), shownTexts(main));
        filter(main, R.id.main_menu_doing);
        assertEquals(Collections.singletonList("doing"), shownTexts(main));
        filter(main, R.id.main_menu_plan);
        assertEquals(Collections.singletonList("planned"), shownTexts(main));
        assertEquals(View.GONE, main.findViewById(R.id.noSticky).getVisibility());

        // No note has been put on the widget, so this filter empties the list and brings the
        // empty-state view back.
        filter(main, R.id.main_menu_screen);
        assertEquals(Collections.emptyList(), shownTexts(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noSticky).getVisibility());

        filter(main, R.id.main_menu_all);
        assertEquals(Arrays.asList("ended", "doing", "planned"), shownTexts(main));
        assertEquals(View.GONE, main.findViewById(R.id.noSticky).getVisibility());
    }

    @Test
    public void backOnceWarnsAndTwiceExits() {
        MainActivity main = launchList();
        main.onBackPressed();
        assertEquals(app.getString(R.string.doubleClickExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void filter(MainActivity main, int itemId) {
        // clickMenuItem returns what the activity's menu handling returns, so asserting it catches
        // an id that the menu does not handle, instead of leaving the filter silently unchanged.
        assertTrue(shadowOf(main).clickMenuItem(itemId));
    }

    /** what the layout does at the end of a pull: it hands the gesture to the screen's listener */
    private static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swip_refresh);
        // The layout keeps its listener in the private field mListener and has no public getter,
        // so reflection reads it; if the support library renames that field, this helper breaks.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The assertions that follow need the reload to be finished, so the helper waits before
        // returning.
        waitForLoad(main);
    }
}
