// Stand-in for the Flurry Analytics Android SDK. It does no network: it only remembers
// what it was told, in public static fields a test can read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

	/** API key of the last session started. */
	public static String apiKey;
	/** True between onStartSession and onEndSession. */
	public static boolean sessionOpen;
	/** Every event name passed to logEvent, in order. */
	public static final List<String> events = new ArrayList<String>();
	/** How many times onPageView was called. */
	public static int pageViews;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		sessionOpen = true;
	}

	public static void onEndSession(Context context) {
		sessionOpen = false;
	}

	public static void logEvent(String eventId) {
		events.add(eventId);
	}

	public static void onPageView() {
		pageViews++;
	}
}
