/*
 * Holds the shared storage paths, the paired note and text color resources, and the server address
 * used by the update check.
 */
package com.ixbevik.rb.util;

import android.os.Environment;

import com.ixbevik.rb.R;

import java.io.File;

public class AppConstants {

    /**
     * Evaluated once at class load. Each path ends with a separator so that names can be appended
     * directly, e.g. apkDir plus "SimpleNote.apk".
     */
    public static final String stickyDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "SimpleStickyNode" + File.separator;
    public static final String apkDir = stickyDir + "apk" + File.separator;
    public static final String stickyCacheDir = stickyDir + "stickyCache" + File.separator;

    public final static int[] noteColors = new int[] {R.color.itemBg, R.color.blue, R.color.brown};
    /**
     * Indexed together with noteColors, so entry 2 pairs the brown background with white text.
     */
    public final static int[] textColors = new int[] {R.color.black, R.color.black, R.color.white};

    /**
     * the update and feedback server; the system property simplenote.server points the app at another one
     */
    public static String serverUrl() {
        // The property is read on each call, so setting it changes later requests; the value must
        // end with a slash because callers append the endpoint name.
        return System.getProperty("simplenote.server", "http://203.0.113.10:8080/SimpleNote/");
    }
}
