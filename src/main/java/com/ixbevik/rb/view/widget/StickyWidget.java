/*
 * Renders a home-screen widget listing pinned stickies and handles broadcasts that pin, unpin or
 * refresh them. Pinned ids are kept as strings in the preference set "WIDGET_DATA". The
 * "WIDGET_IS_SHOW" flag is set by onEnabled and cleared by onDisabled. A redraw loads every sticky
 * from StickyDao and keeps the pinned, unexpired ones. It numbers their text into one label and
 * pushes the views with a click broadcast that onReceive turns into opening MainActivity. No
 * redraw happens while the flag is false.
 */
package com.ixbevik.rb.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixbevik.rb.R;
import com.ixbevik.rb.bean.Sticky;
import com.ixbevik.sticky.db.StickyDao;
import com.ixbevik.rb.util.PreferenceUtil;
import com.ixbevik.rb.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StickyWidget extends AppWidgetProvider {
	/**
	 * Action carried by the widget's own click PendingIntent, which onReceive matches to launch
	 * MainActivity.
	 */
	private final String clickAction = "com.example.widget.click";
	/**
	 * Created lazily by updateWidget and reused by later redraws on the same provider instance.
	 */
	private RemoteViews remoteViews;
	/**
	 * Filled by updateWidget and read by buildDisplayText, so the text must be built only after
	 * the filter runs.
	 */
	private ArrayList<Sticky> stickies = new ArrayList<>();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		updateWidget(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// The flag is stored before the redraw because updateWidget draws nothing while it is
		// false.
		setWidgetShown(true, context);
		updateWidget(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// Clearing the flag makes later refresh, add and remove broadcasts skip drawing.
		setWidgetShown(false, context);
	}

	private void setWidgetShown(boolean isShow, Context context) {
		HashMap<String, Object> param = new HashMap<>();
		param.put("WIDGET_IS_SHOW", isShow);
		PreferenceUtil.putBooleanMap(param, context);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		System.out.println(action);
		if (action.equals(clickAction)) {
			Intent appIntent = new Intent(context, MainActivity.class);
			// A receiver context is not an activity, so starting one needs a new task.
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(appIntent);
		}

		if (action.equals("refresh")) {
			updateWidget(context);
		}

		if (action.equals("add")) {
			addSticky(intent.getStringExtra("stickyId"), context);
		}

		if (action.equals("remove")) {
			removeSticky(intent.getStringExtra("stickyId"), context);
		}

		// The superclass routes standard widget broadcasts to onUpdate, onEnabled and onDisabled.
		super.onReceive(context, intent);
	}

	private void removeSticky(String stickyId, Context context) {
		Set<String> stickyIds = PreferenceUtil.getStringSet(
				"WIDGET_DATA", context);
		// A missing set means nothing is pinned, which gets the same message as an unknown id.
		if (stickyIds == null) {
			Toast.makeText(context, context.getString(R.string.notInScreen),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!stickyIds.contains(stickyId)) {
				Toast.makeText(context, context.getString(R.string.notInScreen),
						Toast.LENGTH_SHORT).show();
				return;
			}
			boolean result = stickyIds.remove("" + stickyId);
			// The set is written back even if nothing changed, but the toast and redraw happen
			// only when remove returned true.
			PreferenceUtil.putStringSet("WIDGET_DATA", stickyIds,
					context);
			if (result) {
				Toast.makeText(context,
						context.getString(R.string.cancelScreenSuccess),
						Toast.LENGTH_SHORT).show();
				updateWidget(context);
			}
		}
	}

	private void addSticky(String stickyId, Context context) {
		Set<String> stickyIds = PreferenceUtil.getStringSet(
				"WIDGET_DATA", context);
		if (stickyIds == null) {
			// The first pin starts a fresh set.
			stickyIds = new HashSet<>();
		}
		if (stickyIds.contains(stickyId)) {
			Toast.makeText(context, context.getString(R.string.isScreen),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Ids are stored as strings to match the "" + getId() comparison in updateWidget.
		boolean result = stickyIds.add("" + stickyId);
		PreferenceUtil.putStringSet("WIDGET_DATA", stickyIds, context);
		if (result) {
			Toast.makeText(context,
					context.getString(R.string.toScreenSuccess),
					Toast.LENGTH_SHORT).show();
			updateWidget(context);
		}
	}

	private void updateWidget(Context context) {
		boolean isShow = PreferenceUtil.getBoolean("WIDGET_IS_SHOW", context);
		if (isShow) {
			if (stickies == null) stickies = new ArrayList<>();
			// Clearing the list stops entries from an earlier redraw on this instance from
			// carrying over.
			stickies.clear();
			Set<String> stickyIds = PreferenceUtil.getStringSet("WIDGET_DATA", context);
			if (stickyIds == null) stickyIds = new HashSet<>();
			for (String id : stickyIds) {
				System.out.println("update " + id);
			}

			long now = System.currentTimeMillis();
			// 过滤出需要显示的便签
			for (Sticky widgetSticky : loadStickies(context)) {
				if (stickyIds.contains("" + widgetSticky.getId())) {
					// Keeps a sticky only if its end time is strictly later than now, so endTime
					// equal to now (say both 1000) is dropped.
					if (widgetSticky.getEndTime() > now) {
						stickies.add(widgetSticky);
					}
				}
			}

			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.sticky_widget);
			}
			String whichShow = buildDisplayText();
			System.out.println("show in screen: " + whichShow);
			remoteViews.setTextViewText(R.id.sticky_text, whichShow);
			// 更新widget
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName widget = new ComponentName(context,
					StickyWidget.class);
			Intent clickIntent = new Intent(clickAction);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, clickIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
			// Updating by ComponentName sends the same views to every placed instance of this
			// widget.
			appWidgetManager.updateAppWidget(widget, remoteViews);
		}
	}

	private ArrayList<Sticky> loadStickies(Context context) {
		return StickyDao.getInstance(context).queryAll();
	}

	private String buildDisplayText() {
		// Runs a second expiry pass with a fresh clock, since time has passed since the filter.
		removeExpired();
		int i = 1;
		StringBuilder builder = new StringBuilder("");
		for (Sticky sticky : stickies) {
			builder.append(i + ".").append(sticky.getContent().getText())
					.append("\n");
			i++;
		}
		// For stickies "a" and "b" the builder holds "1.a\n2.b\n", and trim drops the trailing
		// newline.
		String result = builder.toString().trim();
		// An empty list trims to an empty string, which is replaced by fixed placeholder text.
		if (result.equals(""))
			return "没有便签";
		return result;
	}

	private void removeExpired() {
		long now = System.currentTimeMillis();
		// 删除过期了的
		Iterator<Sticky> iterator = stickies.iterator();
		while (iterator.hasNext()) {
			Sticky s = iterator.next();
			if (now > s.getEndTime()) {
				iterator.remove();
			}
		}
	}
}
