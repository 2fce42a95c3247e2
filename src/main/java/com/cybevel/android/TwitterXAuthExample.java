/*
 * Exchanges a Twitter user name and password for an access token and passes the token on. The
 * login button checks that both fields are filled and starts LoginTask. LoginTask's doInBackground
 * calls BGContactTwitterApp.login on a worker thread and keeps any TwitterException in a field.
 * Its onPostExecute then either opens TweetActivity with the token and the "back" value, or shows
 * an error.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybevel.service.BGGlobals;

import twitter4j.TwitterException;
import twitter4j.http.AccessToken;

/**
 * Twitter login page: signs the user in with name and password (xAuth), stores the token and
 * opens TweetActivity. The "back" extra names the screen that asked and is passed on.
 */
public class TwitterXAuthExample extends Activity {

	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
	String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";
	EditText edituser, editpass;
	Button btnlogin;
	String back;
	ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Twitter Login");
		setContentView(R.layout.twitter_login_page);
		back = getIntent().getStringExtra("back");
		edituser = (EditText) findViewById(R.id.editTextuser);
		editpass = (EditText) findViewById(R.id.editTextpass);
		btnlogin = (Button) findViewById(R.id.buttonlogin);
		btnlogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String user = edituser.getText().toString().trim();
				// The user name is trimmed but the password is not, since spaces may be part of
				// it.
				String pass = editpass.getText().toString();
				if (user.length() == 0 || pass.length() == 0) {
					Toast.makeText(TwitterXAuthExample.this,
							"Please enter your Twitter user name and password.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				new LoginTask().execute(user, pass);
			}
		});
	}

	/**
	 * Runs the xAuth login off the UI thread; on success opens the tweet screen with the token.
	 */
	private class LoginTask extends AsyncTask<String, Void, AccessToken> {

		/**
		 * Written on the worker thread and read in onPostExecute, which runs after doInBackground
		 * has finished.
		 */
		TwitterException error;

		@Override
		protected void onPreExecute() {
			mProgressDialog = BGGlobals.createProgressDialog(TwitterXAuthExample.this, "Working",
					"Signing in...");
		}

		@Override
		protected AccessToken doInBackground(String... params) {
			try {
				return new BGContactTwitterApp(getApplicationContext(), twitterconsumerkey,
						twittersecretkey).login(params[0], params[1]);
			} catch (TwitterException e) {
				e.printStackTrace();
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken token) {
			mProgressDialog.dismiss();
			if (token != null) {
				Intent intent = new Intent(TwitterXAuthExample.this, TweetActivity.class);
				intent.putExtra("back", back);
				// The token and its secret travel as two string extras, which TweetActivity turns
				// back into an AccessToken.
				intent.putExtra("token", token.getToken());
				intent.putExtra("secrettoken", token.getTokenSecret());
				startActivity(intent);
				// Finishing removes the login page, so leaving the tweet screen does not return to
				// it.
				finish();
			} else {
				AlertDialog alert = new AlertDialog.Builder(TwitterXAuthExample.this)
						.setMessage(error.getStatusCode() == 401
								? "Invalid user name or password."
								: "Unable to connect to Twitter, please try again later.")
						.setPositiveButton("OK", null).create();
				alert.setTitle("Error");
				alert.show();
			}
		}
	}
}
