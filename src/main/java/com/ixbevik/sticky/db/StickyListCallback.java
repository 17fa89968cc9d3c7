/*
 * Receives the full list of stored stickies once a load ends; AsyncStickyRepository calls it on
 * the main thread.
 */
package com.ixbevik.sticky.db;

import com.ixbevik.rb.bean.Sticky;

import java.util.ArrayList;

public interface StickyListCallback {

    public void onLoaded(ArrayList<Sticky> stickies);
}
