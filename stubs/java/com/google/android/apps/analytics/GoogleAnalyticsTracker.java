// Stand-in for the Google Analytics for Android SDK tracker. It does no network: it only
// remembers what it was told, in public fields a test can read.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalyticsTracker {

	/** Scope used when setCustomVar is called without one (page scope). */
	public static final int DEFAULT_SCOPE = 3;

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	/** One custom variable as it was set. */
	public static class CustomVar {
		public final String name;
		public final String value;
		public final int scope;

		CustomVar(String name, String value, int scope) {
			this.name = name;
			this.value = value;
			this.scope = scope;
		}
	}

	/** Account id of the last session started. */
	public String accountId;
	/** True between startNewSession and stopSession. */
	public boolean sessionRunning;
	/** Every page path passed to trackPageView, in order. */
	public final List<String> pageViews = new ArrayList<String>();
	/** Last referrer passed to setReferrer. */
	public String referrer;
	/** Custom variables by slot index; a later call on the same slot replaces the earlier one. */
	public final Map<Integer, CustomVar> customVars = new HashMap<Integer, CustomVar>();
	/** How many times dispatch was called. */
	public int dispatchCount;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		sessionRunning = true;
	}

	public void stopSession() {
		sessionRunning = false;
	}

	public void trackPageView(String pageUrl) {
		pageViews.add(pageUrl);
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public boolean setCustomVar(int index, String name, String value) {
		return setCustomVar(index, name, value, DEFAULT_SCOPE);
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		customVars.put(index, new CustomVar(name, value, scope));
		return true;
	}

	/** Nothing is sent; only counts the call. */
	public boolean dispatch() {
		dispatchCount++;
		return true;
	}
}
