/*
 * Tests the home-screen widget path. ShadowWidgetHost is installed for every test, a widget is
 * created through Robolectric's AppWidgetManager shadow, and the enable and disable broadcasts are
 * sent to StickyWidget by hand. Notes are put on or taken off the widget from the list's
 * long-press popup, and the widget's text view and the latest toast show the outcome. The
 * WIDGET_IS_SHOW preference records whether a widget is placed. The second test shows that when
 * this preference is unset, showing a note is refused and nothing is written under WIDGET_DATA.
 */
package com.ixbevik.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.ixbevik.rb.util.PreferenceUtil;
import com.ixbevik.rb.view.activity.MainActivity;
import com.ixbevik.rb.view.widget.StickyWidget;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Putting a note on the home-screen widget or taking it off, and the widget itself */
@Config(shadows = ShadowWidgetHost.class)
public class StickyWidgetTest extends AppTestBase {

    /**
     * The text the widget shows while it lists no note.
     */
    private static final String PLACEHOLDER = "没有便签";

    @Test
    public void placedWidgetListsTheChosenNotesThatHaveNotEnded() {
        long now = System.currentTimeMillis();
        store("ended", now - 2 * DAY, now - DAY, 0);
        store("open", now - DAY, now + DAY, 1);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidgets only registers and inflates the widget. The ENABLED broadcast sent next
        // runs the provider's enable handling, and idle lets that handling finish before the
        // preference is read.
        int widget = shadowOf(manager).createWidgets(StickyWidget.class, R.layout.sticky_widget, 1)[0];
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, StickyWidget.class));
        idle();
        assertTrue(PreferenceUtil.getBoolean("WIDGET_IS_SHOW", app));
        assertEquals(PLACEHOLDER, widgetText(manager, widget));

        MainActivity main = launchList();
        // Position 0 is the ended note and position 1 is the open one. Only the second show is
        // confirmed by toast, and the widget then lists just the open note, so a note that has
        // ended does not appear there.
        popup(main, 0, R.id.main_context_menu_show_to_screen);
        popup(main, 1, R.id.main_context_menu_show_to_screen);
        assertEquals(app.getString(R.string.toScreenSuccess), ShadowToast.getTextOfLatestToast());
        // Widget entries are numbered from 1, so the only entry reads "1.open".
        assertEquals("1.open", widgetText(manager, widget));
        // Showing a note that is already on the widget gives the isScreen toast instead of adding
        // it twice.
        popup(main, 1, R.id.main_context_menu_show_to_screen);
        assertEquals(app.getString(R.string.isScreen), ShadowToast.getTextOfLatestToast());

        popup(main, 1, R.id.main_context_menu_cancel_to_screen);
        assertEquals(app.getString(R.string.cancelScreenSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(PLACEHOLDER, widgetText(manager, widget));
        // Cancelling a note that is no longer on the widget gives the notInScreen toast.
        popup(main, 1, R.id.main_context_menu_cancel_to_screen);
        assertEquals(app.getString(R.string.notInScreen), ShadowToast.getTextOfLatestToast());

        // A click on the widget's view must start MainActivity.
        shadowOf(manager).getViewFor(widget).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, StickyWidget.class));
        idle();
        assertFalse(PreferenceUtil.getBoolean("WIDGET_IS_SHOW", app));
    }

    @Test
    public void withNoWidgetPlacedShowOnScreenIsRefused() {
        long now = System.currentTimeMillis();
        store("open", now, now + DAY, 0);
        MainActivity main = launchList();
        popup(main, 0, R.id.main_context_menu_show_to_screen);
        assertEquals(app.getString(R.string.widgetIsShow), ShadowToast.getTextOfLatestToast());
        // Null rather than an empty set: nothing was ever stored under that key.
        assertEquals(null, PreferenceUtil.getStringSet("WIDGET_DATA", app));
    }

    private static void popup(MainActivity main, int position, int itemId) {
        // The long click opens the item's popup, and clickPopupItem picks the entry. Idling runs
        // the queued work, so the widget and the toast are updated before the caller asserts.
        item(main, position).performLongClick();
        clickPopupItem(itemId);
        idle();
    }

    private static String widgetText(AppWidgetManager manager, int widget) {
        // Reads R.id.sticky_text from the view Robolectric inflated for this widget id.
        return ((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.sticky_text)).getText().toString();
    }
}
