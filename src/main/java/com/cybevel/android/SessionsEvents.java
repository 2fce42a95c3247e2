package com.cybevel.android;

import android.util.Log;

/**
 * Outcome of the last Facebook sign-in, reported by BGMyFacebookApp.
 */
public class SessionsEvents {

	/**
	 * Static, so both fields hold only the latest outcome; a success clears any earlier error.
	 */
	public static boolean loggedIn;
	public static String lastError;

	public static void onLoginSuccess() {
		loggedIn = true;
		lastError = null;
	}

	public static void onLoginError(String error) {
		loggedIn = false;
		lastError = error;
		Log.w("SessionsEvents", "Facebook login failed: " + error);
	}
}
