/*
 * Extends Robolectric's AppWidgetManager shadow so that an update addressed to a provider is
 * turned into an update of each widget id bound to that provider, which the shadow then draws.
 */
package com.ixbevik.rb;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's home screen draws a provider's widgets only when they are updated by id; a launcher
 * also redraws them when they are updated by provider, as StickyWidget does.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Every id bound to the provider receives the same views.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
