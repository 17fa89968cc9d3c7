/*
 * Exercises the edit screen together with the list screen and the database. It covers adding
 * through the add button with request code 1001, editing by tapping an item with 1002, refusing
 * blank text or a start after the end, deleting through long press, popup menu and dialog, and the
 * toolbar's back arrow. The save and delete helpers replay what happens between screens: they
 * return the edit screen's result to the list and wait for the list to reload or shrink.
 * Assertions read both the database, through StickyDao, and the shown list.
 */
package com.ixbevik.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.rb.view.activity.AddStickyActivity;
import com.ixbevik.rb.view.activity.MainActivity;
import com.ixbevik.sticky.db.StickyDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Adding, editing and deleting a note, and the edit screen's back arrow */
public class StickyEditTest extends AppTestBase {

    @Test
    public void addedNoteIsStoredWithItsTimesAndColourAndListed() {
        MainActivity main = launchList();
        main.findViewById(R.id.fab_add_sticky).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        AddStickyActivity add = open(request.intent, AddStickyActivity.class);
        ((EditText) add.findViewById(R.id.edit_content)).setText("Buy milk");
        assertTrue(shadowOf(add).clickMenuItem(R.id.add_sticky_menu_change_color));
        // The colour menu opens its own window, so findInWindows is needed to reach the blue
        // swatch, which is expected to be stored as colour index 1.
        findInWindows(R.id.iv_color_blue).performClick();
        save(main, request, add);

        List<Sticky> stored = StickyDao.getInstance(app).queryAll();
        assertEquals(1, stored.size());
        Sticky note = stored.get(0);
        assertEquals("Buy milk", note.getContent().getText());
        assertEquals(1, note.getStickyColor());
        // A new note spans exactly one day: end minus start is DAY, 86,400,000 ms.
        assertEquals(DAY, note.getEndTime() - note.getStartTime());
        // The screen shows times to the minute, so the stored milliseconds formatted the same way
        // must match its labels.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(format.format(new Date(note.getStartTime())), text(add, R.id.tv_start_date_time));
        assertEquals(format.format(new Date(note.getEndTime())), text(add, R.id.tv_end_date_time));
        assertEquals(Collections.singletonList("Buy milk"), shownTexts(main));
        // setBackgroundColor gives the item a ColorDrawable, so its colour must equal the blue
        // resource.
        assertEquals(app.getResources().getColor(R.color.blue), ((ColorDrawable) item(main, 0).getBackground()).getColor());
        assertEquals(View.GONE, main.findViewById(R.id.noSticky).getVisibility());
    }

    @Test
    public void emptyTextOrStartAfterEndIsRefused() {
        AddStickyActivity add = open(new android.content.Intent(app, AddStickyActivity.class), AddStickyActivity.class);
        add.findViewById(R.id.fab_commit).performClick();
        assertEquals(app.getString(R.string.contentTextIsNull), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edit_content)).setText("Trip");
        Calendar later = Calendar.getInstance();
        // Three days ahead at 9:30 is always later than an end about one day from now, so saving
        // must be refused.
        later.add(Calendar.DAY_OF_MONTH, 3);
        add.findViewById(R.id.ll_start_date_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, and the idle lets it appear before it is
        // fetched as the latest dialog.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The expected label is the chosen day at 9:30, matching what the time picker was given.
        later.set(Calendar.HOUR_OF_DAY, 9);
        later.set(Calendar.MINUTE, 30);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(later.getTime()), text(add, R.id.tv_start_date_time));

        add.findViewById(R.id.fab_commit).performClick();
        assertEquals(app.getString(R.string.endTimeIsSmall), ShadowToast.getTextOfLatestToast());
        idle();
        // After the refusal toast, the screen stays open and nothing is written.
        assertFalse(add.isFinishing());
        assertEquals(0, StickyDao.getInstance(app).queryAll().size());
    }

    @Test
    public void editedNoteKeepsItsIdAndListIsNotDoubled() {
        long now = System.currentTimeMillis();
        // The note is stored before the list launches, so the first load shows it at position 0.
        Sticky note = store("Call Anna", now, now + DAY, 0);
        MainActivity main = launchList();
        item(main, 0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // 1002 here against 1001 for adding is how the list tells an edit's result from an add's.
        assertEquals(1002, request.requestCode);
        AddStickyActivity edit = open(request.intent, AddStickyActivity.class);
        EditText content = (EditText) edit.findViewById(R.id.edit_content);
        assertEquals("Call Anna", content.getText().toString());
        content.setText("Call Anna at 5");
        save(main, request, edit);

        List<Sticky> stored = StickyDao.getInstance(app).queryAll();
        assertEquals(1, stored.size());
        // One row with the same id shows the save updated the row instead of inserting a new one.
        assertEquals(note.getId(), stored.get(0).getId());
        assertEquals("Call Anna at 5", stored.get(0).getContent().getText());
        // A single shown text shows the list was reloaded and not appended to.
        assertEquals(Collections.singletonList("Call Anna at 5"), shownTexts(main));
    }

    @Test
    public void deleteAfterConfirmRemovesTheNoteAndShowsTheEmptyView() {
        long now = System.currentTimeMillis();
        // queryAll orders by id, so "Old" is at position 0 and deleting position 0 leaves "Older".
        store("Old", now, now + DAY, 0);
        store("Older", now, now + DAY, 0);
        MainActivity main = launchList();
        delete(main, 0);
        assertEquals(Collections.singletonList("Older"), shownTexts(main));
        assertEquals(View.GONE, main.findViewById(R.id.noSticky).getVisibility());
        delete(main, 0);
        assertEquals(Collections.emptyList(), shownTexts(main));
        // The empty view appears only once the last note is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noSticky).getVisibility());
        assertEquals(0, StickyDao.getInstance(app).queryAll().size());
    }

    @Test
    public void backArrowClosesTheEditScreen() {
        AddStickyActivity add = open(new android.content.Intent(app, AddStickyActivity.class), AddStickyActivity.class);
        Toolbar toolbar = (Toolbar) add.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.addSticky), toolbar.getTitle());
        // The back arrow is an ImageButton child of the toolbar, so clicking every ImageButton
        // child reaches it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The arrow's listener in BaseActivity calls finish, which this checks.
        assertTrue(add.isFinishing());
    }

    /** taps save, waits for the screen to close, and hands its result to the list as the system does */
    private static void save(MainActivity main, ShadowActivity.IntentForResult request, final Activity screen) {
        screen.findViewById(R.id.fab_commit).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The two screens were built separately, so the edit screen's result intent is handed to
        // the list by hand, and waitForLoad then waits for the reload that follows.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitForLoad(main);
    }

    private static void delete(MainActivity main, int position) {
        final List<String> before = shownTexts(main);
        item(main, position).performLongClick();
        clickPopupItem(R.id.main_context_menu_del);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that confirms the delete.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The row disappears only after the background delete answers, so the test waits for one
        // text fewer instead of a fixed time.
        waitFor(() -> shownTexts(main).size() == before.size() - 1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
