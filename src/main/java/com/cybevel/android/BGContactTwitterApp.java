package com.cybevel.android;

import android.content.Context;
import android.content.Intent;

import twitter4j.TwitterException;
import twitter4j.conf.ConfigurationContext;
import twitter4j.http.AccessToken;
import twitter4j.http.OAuthAuthorization;

/**
 * The app's Twitter account: its consumer key and secret and the stored session. login signs a
 * user in through xAuth (blocking, so call it off the UI thread) and stores the token it gets.
 */
public class BGContactTwitterApp {

	private BGContactTwitterSession mSession;
	private String mConsumerKey;
	private String mSecretKey;

	/**
	 * Only keeps the keys and opens the session; nothing is sent to Twitter until login is called.
	 */
	public BGContactTwitterApp(Context context, String consumerKey, String secretKey) {
		mSession = new BGContactTwitterSession(context);
		mConsumerKey = consumerKey;
		mSecretKey = secretKey;
	}

	public boolean hasAccessToken() {
		// Reads the preferences on each call, so a token stored or reset through another instance
		// counts at once.
		return mSession.getAccessToken() != null;
	}

	/**
	 * What a Twitter button opens: the tweet page with the stored token, or the login page when
	 * there is none. "back" names the screen that shares.
	 */
	public Intent tweetIntent(Context context, String back) {
		AccessToken token = mSession.getAccessToken();
		// The stored token alone picks the screen; without one, the login page opens instead.
		Intent intent = new Intent(context, token != null ? TweetActivity.class : TwitterXAuthExample.class);
		intent.putExtra("back", back);
		if (token != null) {
			intent.putExtra("token", token.getToken());
			intent.putExtra("secrettoken", token.getTokenSecret());
		}
		return intent;
	}

	/**
	 * Exchanges the user name and password for an access token (xAuth) and stores it. Throws when
	 * Twitter refuses the login or cannot be reached; nothing is stored then.
	 */
	public AccessToken login(String username, String password) throws TwitterException {
		// In twitter4j 2.1.11 the xAuth exchange lives on OAuthAuthorization;
		// Twitter.getOAuthAccessToken(String, String) takes a request token instead.
		OAuthAuthorization oauth = new OAuthAuthorization(ConfigurationContext.getInstance(),
				mConsumerKey, mSecretKey);
		AccessToken accessToken = oauth.getOAuthAccessToken(username, password);
		// Reached only when the exchange returned a token. The user name is stored with it; the
		// password is not kept anywhere here.
		mSession.storeAccessToken(accessToken, username);
		return accessToken;
	}
}
