package com.cybevel.android;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.http.AccessToken;

/**
 * Keeps the Twitter access token (and the user name it was granted to) in the app's preferences,
 * so a login survives until the token is reset.
 */
public class BGContactTwitterSession {

	private static final String SHARED = "Twitter_Preferences";
	private static final String TWEET_AUTH_KEY = "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	private static final String TWEET_USER_NAME = "user_name";

	private SharedPreferences sharedPref;

	public BGContactTwitterSession(Context context) {
		// Every instance opens the same private file, so all of them share one stored login.
		sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
	}

	public void storeAccessToken(AccessToken accessToken, String username) {
		// One edit holds all three values, and commit writes them before returning, so a tweet
		// intent built right after login finds the token.
		sharedPref.edit().putString(TWEET_AUTH_KEY, accessToken.getToken())
				.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret())
				.putString(TWEET_USER_NAME, username).commit();
	}

	/**
	 * Forgets the stored token, so the next Twitter tap asks for a login again.
	 */
	public void resetAccessToken() {
		sharedPref.edit().remove(TWEET_AUTH_KEY).remove(TWEET_AUTH_SECRET_KEY)
				.remove(TWEET_USER_NAME).commit();
	}

	/**
	 * The stored token, or null when no login has been stored.
	 */
	public AccessToken getAccessToken() {
		String token = sharedPref.getString(TWEET_AUTH_KEY, null);
		String tokenSecret = sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);
		// A token without its secret, or a secret without its token, counts as no login.
		if (token != null && tokenSecret != null) {
			return new AccessToken(token, tokenSecret);
		}
		return null;
	}
}
