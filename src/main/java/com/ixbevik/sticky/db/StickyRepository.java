/*
 * Asynchronous storage for stickies: each call returns at once and reports through a callback.
 * insert takes the context first, while update and delete take the sticky first.
 */
package com.ixbevik.sticky.db;

import android.content.Context;

import com.ixbevik.rb.bean.Sticky;

/**
 * Where the presenters keep their stickies
 * */
public interface StickyRepository {

    public void insert(Context context, Sticky sticky, StickyResultCallback callback);

    public void update(Sticky sticky, Context context, StickyResultCallback callback);

    public void delete(Sticky sticky, Context context, StickyResultCallback callback);

    public void loadAll(Context context, StickyListCallback callback);
}
