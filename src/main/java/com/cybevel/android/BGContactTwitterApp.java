package com.cybevel.android;

import android.content.Context;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

/**
 * The app's Twitter account: its consumer key and secret and the stored session. login signs a
 * user in through xAuth (blocking, so call it off the UI thread) and stores the token it gets.
 */
public class BGContactTwitterApp {

	private BGContactTwitterSession mSession;
	private String mConsumerKey;
	private String mSecretKey;

	public BGContactTwitterApp(Context context, String consumerKey, String secretKey) {
		mSession = new BGContactTwitterSession(context);
		mConsumerKey = consumerKey;
		mSecretKey = secretKey;
	}

	public boolean hasAccessToken() {
		return mSession.getAccessToken() != null;
	}

	/**
	 * Exchanges the user name and password for an access token (xAuth) and stores it. Throws when
	 * Twitter refuses the login or cannot be reached; nothing is stored then.
	 */
	public AccessToken login(String username, String password) throws TwitterException {
		Twitter twitter = new TwitterFactory().getOAuthAuthorizedInstance(mConsumerKey, mSecretKey);
		AccessToken accessToken = twitter.getOAuthAccessToken(username, password);
		mSession.storeAccessToken(accessToken, username);
		return accessToken;
	}
}
