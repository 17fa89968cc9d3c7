/*
 * Base for app-level Robolectric tests. Before each test it clears the app's static singletons,
 * grants storage, and starts the test server with the server property set to its address; after
 * each test it stops the server and clears the property. Helpers launch the list screen and wait
 * for its background load by running the main looper in 20 ms steps between short real sleeps.
 * Other helpers read the list's texts, store notes straight through StickyDao, and find views and
 * popup menu items across all windows, newest first.
 */
package com.ixbevik.rb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixbevik.rb.bean.Content;
import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.rb.util.PreferenceUtil;
import com.ixbevik.rb.view.activity.MainActivity;
import com.ixbevik.sticky.db.StickyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SimpleNoteServer;

/**
 * Runs the app in Robolectric as a user starts it: the stand-in server of stubs/ on 127.0.0.1 with the
 * app's server setting pointing at it, the launcher activity, and the taps a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000; the tests compare a note's end
     * minus start against it.
     */
    protected static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected SimpleNoteServer server;

    @Before
    public void setUpApp() throws Exception {
        // the app keeps these in static fields, which outlive one test's application
        clearStatic(PreferenceUtil.class, "preferences");
        clearStatic(StickyDao.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // The activities find write permission granted and external storage mounted before any of
        // them starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every test begins with the server offering version code 1 and no apk; a test that needs
        // another offer calls startServer again.
        startServer(1, null);
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps a later test from reading the stopped server's address.
        System.clearProperty("simplenote.server");
    }

    /** (re)starts the stand-in server offering this version code, and points the app at it */
    protected void startServer(int latestVersionCode, File apk) throws Exception {
        if (server != null) {
            server.stop();
        }
        // The server writes received feedback to this test's temporary folder, where FeedBackTest
        // reads it back, and start returns the address the property is set to.
        server = new SimpleNoteServer(latestVersionCode, "2.0", "Faster lists", apk, feedbackFile());
        System.setProperty("simplenote.server", server.start());
    }

    protected File feedbackFile() {
        return new File(temp.getRoot(), "feedback.txt");
    }

    /** opens the manifest's launcher activity and waits for its first load */
    protected MainActivity launchList() {
        // The manifest's launch intent is passed so MainActivity receives the same intent a
        // launcher start gives it; setup drives it through create, start, resume and visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitForLoad(main);
        return main;
    }

    /** waits until the list's refresh spinner is hidden: the load has been shown */
    protected static void waitForLoad(Activity main) {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swip_refresh);
        // The load answers through a Handler on the main looper, so the spinner only clears while
        // waitFor keeps idling that looper.
        waitFor(() -> !refresh.isRefreshing());
    }

    protected static RecyclerView list(Activity main) {
        return (RecyclerView) main.findViewById(R.id.rl_stickys);
    }

    /** the texts that the list shows, in order */
    protected static List<String> shownTexts(Activity main) {
        // Idling first runs pending posts, such as adapter notifications, so the item views are
        // laid out before they are read.
        idle();
        RecyclerView list = list(main);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each item view is cast to TextView, so the item layout's root must be the text view;
            // a position not yet laid out has no holder and throws.
            texts.add(((TextView) item(main, i)).getText().toString());
        }
        return texts;
    }

    protected static View item(Activity main, int position) {
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    protected Sticky store(String text, long start, long end, int color) {
        Sticky sticky = note(text, start, end, color);
        // Writes through the DAO on the test thread and keeps the generated id, so a later edit
        // can be matched to this row.
        sticky.setId(StickyDao.getInstance(app).insert(sticky));
        return sticky;
    }

    /**
     * Builds a note without storing it; its id stays 0 and its image stays null.
     */
    protected static Sticky note(String text, long start, long end, int color) {
        Content content = new Content();
        content.setText(text);
        Sticky sticky = new Sticky();
        sticky.setContent(content);
        sticky.setStartTime(start);
        sticky.setEndTime(end);
        sticky.setStickyColor(color);
        return sticky;
    }

    /** opens the screen that the intent names, as the system would, and checks that it is this one */
    protected static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // The intent's target is checked first, so a screen that starts the wrong activity fails
        // here instead of the expected one being built anyway.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** runs the main looper, a frame at a time, until the condition holds (5 s at most) */
    protected static void waitFor(BooleanSupplier condition) {
        // 5_000_000_000 ns is 5 seconds; nanoTime is used because it does not jump when the wall
        // clock changes.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                // The real sleep lets background threads, such as the repository's serial
                // executor, finish work that the looper then delivers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted in the same step that made the condition true.
        idle();
    }

    protected static void idle() {
        // Moves the paused main looper's clock 20 ms ahead and runs everything due by then,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** the view with this id in any window, the newest window first (popups included) */
    protected static View findInWindows(int id) {
        for (View view : windowViews()) {
            if (view.getId() == id) {
                return view;
            }
        }
        throw new AssertionError("no view " + id + " in any window");
    }

    /** taps the item with this id in the popup menu that shows */
    protected static void clickPopupItem(int itemId) {
        idle();
        for (View view : windowViews()) {
            // A popup menu's list is an AdapterView whose items are MenuItems; the first match in
            // the newest window is clicked.
            if (view instanceof AdapterView) {
                AdapterView<?> menu = (AdapterView<?>) view;
                for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                    Object item = menu.getAdapter().getItem(i);
                    if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == itemId) {
                        // A null view still delivers the choice through the list's item-click
                        // listener.
                        menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                        idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup menu item " + itemId);
    }

    private static List<View> windowViews() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        List<View> views = new ArrayList<>();
        // Root names are walked backwards, so the most recently added window, such as a popup menu
        // or a dialog, is searched first.
        for (int i = names.length - 1; i >= 0; i--) {
            collect(windows.getRootView(names[i]), views);
        }
        return views;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A static field ignores the target object, so null is passed for it and the field is set
        // to null.
        field.set(null, null);
    }
}
