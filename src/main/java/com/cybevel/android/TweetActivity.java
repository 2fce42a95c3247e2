/*
 * Lets the user edit and post one status update with an access token from the intent. onCreate
 * picks the starting text from the "back" extra and keeps a counter of remaining characters. The
 * tweet button checks the length and starts TweetTask, which posts on a worker thread. TweetTask
 * hands any TwitterException back as its result, so onPostExecute can choose the message on the UI
 * thread.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.service.BGGlobals;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

/**
 * Composes and posts a tweet with the token passed in the extras "token" and "secrettoken". The
 * "back" extra names the screen that asked; a diamond screen gets its diamond in the message.
 */
public class TweetActivity extends Activity {

	/**
	 * The same limit drives both the counter and the check before posting.
	 */
	static final int MAX_LENGTH = 140;
	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
	String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";
	EditText edittweet;
	TextView count;
	Button btntweet;
	String token, secrettoken;
	ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Twitter");
		setContentView(R.layout.posttwitter);
		Bundle extras = getIntent().getExtras();
		String back = extras.getString("back");
		token = extras.getString("token");
		secrettoken = extras.getString("secrettoken");
		edittweet = (EditText) findViewById(R.id.revieew);
		count = (TextView) findViewById(R.id.count);
		btntweet = (Button) findViewById(R.id.buttontweet);
		edittweet.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Shows the characters left, which goes negative past the limit: 145 typed
				// characters show -5.
				count.setText(String.valueOf(MAX_LENGTH - s.length()));
			}

			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// The diamond screens get the diamond message, with BGGlobals.diamond_link appended when
		// it is set. "gallery" gets the jewelry message, and any other value, null included, gets
		// the general one.
		if ("select".equals(back) || "selectmore".equals(back) || "signmore".equals(back)
				|| "everythingelse".equals(back) || "signature".equals(back) || "everymore".equals(back)) {
			edittweet.setText("Check out this diamond at Elm Stone"
					+ (BGGlobals.diamond_link != null ? " " + BGGlobals.diamond_link : ""));
		} else if ("gallery".equals(back)) {
			edittweet.setText("Check out this piece of jewelry at Elm Stone");
		} else {
			edittweet.setText("Check out Elm Stone");
		}
		btntweet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The text is trimmed first, so a message of only spaces counts as empty and
				// spaces at the ends do not count toward the limit.
				String message = edittweet.getText().toString().trim();
				if (message.length() == 0 || message.length() > MAX_LENGTH) {
					Toast.makeText(TweetActivity.this,
							"A tweet must have 1 to " + MAX_LENGTH + " characters.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The message reaches doInBackground as params[0].
				new TweetTask().execute(message);
			}
		});
	}

	/**
	 * Posts the status off the UI thread; a refused token is forgotten so the next try logs in.
	 */
	private class TweetTask extends AsyncTask<String, Void, TwitterException> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = BGGlobals.createProgressDialog(TweetActivity.this, "Working",
					"Posting...");
		}

		@Override
		protected TwitterException doInBackground(String... params) {
			try {
				// A new client is built for each post from the consumer pair and the user's token.
				new TwitterFactory().getOAuthAuthorizedInstance(twitterconsumerkey,
						twittersecretkey, new AccessToken(token, secrettoken))
						.updateStatus(params[0]);
				// A null result means the post went through. A TwitterException is returned rather
				// than thrown, since doInBackground runs off the UI thread.
				return null;
			} catch (TwitterException e) {
				e.printStackTrace();
				return e;
			}
		}

		@Override
		protected void onPostExecute(TwitterException error) {
			mProgressDialog.dismiss();
			if (error == null) {
				Toast.makeText(TweetActivity.this, "Tweet posted", Toast.LENGTH_SHORT).show();
				// The screen closes only on success; after a failure the text stays for another
				// try.
				finish();
			} else if (error.getStatusCode() == 401) {
				new BGContactTwitterSession(getApplicationContext()).resetAccessToken();
				Toast.makeText(TweetActivity.this,
						"Twitter refused the login, please sign in again.", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(TweetActivity.this,
						"Unable to post the tweet, please try again later.", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
