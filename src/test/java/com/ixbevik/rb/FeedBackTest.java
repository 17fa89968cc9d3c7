/*
 * Drives the feedback screen against the test server. A sent text must reach the server's feedback
 * file and close the screen with a success toast. Blank text, a missing network or a stopped
 * server must each show a toast and leave the screen open. send fills the edit field and taps the
 * send button, so every case goes through the screen's own checks.
 */
package com.ixbevik.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.ixbevik.rb.view.FeedBackActivity;
import com.ixbevik.rb.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Sending feedback */
public class FeedBackTest extends AppTestBase {

    @Test
    public void sentFeedbackReachesTheServerAndClosesTheScreen() throws Exception {
        MainActivity main = launchList();
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_menu_feed_back));
        FeedBackActivity feedBack = open(shadowOf(main).getNextStartedActivity(), FeedBackActivity.class);
        send(feedBack, "Lovely app & more colours, please");
        waitFor(feedBack::isFinishing);
        assertEquals(app.getString(R.string.commitSuccess), ShadowToast.getTextOfLatestToast());
        // The file holds exactly the text plus one newline, so the ampersand and the spaces must
        // arrive unchanged.
        assertEquals("Lovely app & more colours, please\n",
                new String(Files.readAllBytes(feedbackFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void emptyTextOrNoNetworkSendsNothing() {
        FeedBackActivity feedBack = open(new Intent(app, FeedBackActivity.class), FeedBackActivity.class);
        send(feedBack, "  ");
        assertEquals(app.getString(R.string.feedBackIsNull), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what BaseActivity.checkNetwork reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(feedBack, "Hello");
        assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        // Idling lets any posted finish take effect before the test checks that the screen stayed
        // open.
        idle();
        assertFalse(feedBack.isFinishing());
        assertFalse(feedbackFile().exists());
    }

    @Test
    public void serverFailureIsToldAndTheScreenStays() {
        server.stop();
        FeedBackActivity feedBack = open(new Intent(app, FeedBackActivity.class), FeedBackActivity.class);
        send(feedBack, "Hello");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Only the toast's containing "Connect" is checked, so the rest of the failure wording can
        // change without breaking the test.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect"));
        assertFalse(feedBack.isFinishing());
    }

    private static void send(FeedBackActivity feedBack, String text) {
        ((EditText) feedBack.findViewById(R.id.edt_feed_back)).setText(text);
        feedBack.findViewById(R.id.fab_feed_back).performClick();
    }
}
