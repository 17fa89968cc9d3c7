/*
 * Holds window and action bar helpers. setStatusBarColor makes the status bar translucent and lets
 * the first content child pad itself below it. It then adds a colored view of the system status
 * bar height to the decor view, so that area shows the chosen color. The other helpers force
 * option menu icons to be visible and tint the up arrow white.
 */
package com.ixbevik.rb.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixbevik.rb.R;

import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * Set the full screen(full screen and keep status bar)
     * Note: call this method after setContentView
     * */
    public static void setTranslucentStatus(Activity activity) {
        // Below KitKat nothing changes here, since FLAG_TRANSLUCENT_STATUS needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup activityContent = (ViewGroup) activity.findViewById(android.R.id.content);
            // The content frame's first child is the inflated layout, which exists only after
            // setContentView; fitting system windows pads it down so it is not drawn beneath the
            // status bar.
            ViewGroup childView = (ViewGroup) activityContent.getChildAt(0);
            childView.setFitsSystemWindows(true);
            childView.setClipToPadding(true);
        }
    }

    /**
     * create a view to show the status bar
     * */
    private static View createStatusBarView(Activity activity, int color) {
        // get status bar height
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform's own dimension is used, so the colored strip matches the real bar height
        // on each device.
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        // The value is applied directly as a color int, not looked up as a resource.
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * set the color of status bar
     * */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // the status bar becomes translucent, so add a view covering its area
        setTranslucentStatus(activity);
        View statusBarView = createStatusBarView(activity, colorId);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // It is added as the last child of the decor view, so it draws above the content at the
        // top edge; it is added even below KitKat, where the bar was not made translucent.
        decorView.addView(statusBarView);
    }

    /**
     * Sets whether the icons in the items of the options menu
     * are visible
     *
     * @param menu    The menu that contains the items for which the icon
     *                visibility should be changed
     * @param visible <code>true</code> to show icons in the options
     *                menu, <code>false</code> to hide them
     */
    public static void setMenuIconsVisible(Menu menu, boolean visible) {
        try {
            // getDeclaredMethod only finds the method on the menu's exact runtime class. With any
            // other Menu implementation it throws, the exception is printed and icon visibility
            // stays unchanged.
            Method m = menu.getClass().getDeclaredMethod(
                    "setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            m.invoke(menu, visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set back arrow in action bar
     * */
    public static void setBackArrow(Context context, ActionBar actionBar){
        int color = Color.WHITE;
        Drawable upArrow = context.getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP turns the arrow's opaque pixels white while keeping its shape.
        upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
    }
}
