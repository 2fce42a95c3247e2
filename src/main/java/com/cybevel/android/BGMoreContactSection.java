/*
 * Attaches a tap handler to each contact row. The dial, email and map rows log a Flurry event and
 * start an intent built in advance. The Twitter and Facebook rows build their share objects only
 * when tapped.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;


/**
 * Contact rows: call the store (local, toll-free, UK), write an email, share on Twitter and
 * Facebook, and find the store on the map.
 */
public class BGMoreContactSection extends Activity {

	/**
	 * Consumer credentials given to BGContactTwitterApp on each Twitter tap.
	 */
	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
	String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Contact");
		setContentView(R.layout.more_contact_section);

		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// no call permission is needed.
		openOnTap(R.id.linearlayoutlocal, "/MoreContactLocal",
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+17135550100")));
		openOnTap(R.id.linearlayouttollfree, "/MoreContactTollFree",
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+18005550100")));
		openOnTap(R.id.linearlayoutuk, "/MoreContactUK",
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+442079460100")));

		// A mailto URI with ACTION_SENDTO limits the choice to email apps; the subject goes in as
		// an extra.
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@jewelry-store.example"));
		email.putExtra(Intent.EXTRA_SUBJECT, "Elm Stone");
		openOnTap(R.id.linearlayoutemail, "/MoreContactEmail", email);

		openOnTap(R.id.linearlayoutgooglemap, "/MoreContactMap", new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:0,0?q=Elm+Stone+Jewelers")));

		findViewById(R.id.linearlayouttwitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/MoreContactTwitter");
				BGContactTwitterApp mtwitter = new BGContactTwitterApp(getApplicationContext(),
						twitterconsumerkey, twittersecretkey);
				// Opens the tweet screen when a token is stored, or the login screen when none is,
				// with "contact" as the sharing screen.
				startActivity(mtwitter.tweetIntent(BGMoreContactSection.this, "contact"));
			}
		});

		findViewById(R.id.linearlayoutfacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/MoreContactFacebook");
				new BGMyFacebookApp(BGMoreContactSection.this, true, null);
			}
		});
	}

	/**
	 * The intent is built once in onCreate and reused for every tap on the row.
	 */
	private void openOnTap(int rowId, final String event, final Intent intent) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(event);
				startActivity(intent);
			}
		});
	}
}
