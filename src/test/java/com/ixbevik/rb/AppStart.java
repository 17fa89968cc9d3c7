/*
 * Starts the app as a user would, through the shared test setup, and prints the server property's
 * address and the first screen's toolbar title. It then prints each listed note's text, or the
 * empty view's text when nothing is listed.
 */
package com.ixbevik.rb;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixbevik.rb.view.activity.MainActivity;

import org.junit.Test;

import java.util.List;

/**
 * The app's start on this machine (README): the stand-in server of stubs/ on 127.0.0.1, the server setting
 * pointing at it, the manifest's launcher activity in Robolectric; prints what the first screen shows.
 * Its name keeps it out of the test run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("server: " + System.getProperty("simplenote.server"));
        // launchList returns only after the first load is shown, so the list read below is
        // complete.
        MainActivity main = launchList();
        System.out.println("screen: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        List<String> notes = shownTexts(main);
        if (notes.isEmpty()) {
            System.out.println("shows: " + ((TextView) main.findViewById(R.id.noSticky)).getText());
        }
        for (String note : notes) {
            System.out.println("note: " + note);
        }
    }
}
