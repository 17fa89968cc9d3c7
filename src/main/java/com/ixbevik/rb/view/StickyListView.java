/*
 * Lists what a sticky list screen lets its caller do: show or hide the refresh spinner, the empty
 * view and the delete progress, and add, clear or remove shown stickies before notifying the
 * adapter.
 */
package com.ixbevik.rb.view;

import com.ixbevik.rb.bean.Sticky;

import java.util.ArrayList;

public interface StickyListView {

    public void showRefreshing();

    public void hideRefreshing();

    public void showEmptyView();

    public void hideEmptyView();

    public void showDeleteProgress();

    public void hideDeleteProgress();

    public void addStickies(ArrayList<Sticky> stickies);

    public void clearShown();

    public void removeSticky(Sticky s);

    public void notifyAdapter();

}
