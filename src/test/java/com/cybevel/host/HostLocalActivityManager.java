package com.cybevel.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shim: the device's LocalActivityManager runs a tab's activity inside the tab host. Here
 * each tab's activity is built once through Robolectric and its window handed to the TabHost,
 * which adopts its decor view as the tab content.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// Activities are keyed by tab id: a second call with a known id ignores its intent and
		// reuses the first activity.
		Activity activity = activities.get(id);
		if (activity == null) {
			// The intent must name its component; a null component throws here.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// Taken through resume but never made visible; the TabHost attaches the window's decor
			// view itself.
			activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
					.resume().get();
			activities.put(id, activity);
		}
		// Set on every call, including when an existing activity is reused.
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		// Null for an id that was never started.
		return activities.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
