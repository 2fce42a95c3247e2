/*
 * Copies the diamond's detail strings from the launching intent into BGGlobals and then fills the
 * labels from those globals. The lab report, Facebook and Buy Now actions read BGGlobals when
 * tapped: the verify link, and everything_product_id with its type. The Twitter button instead
 * opens a screen that depends on whether a login is stored. Flurry sessions bracket the screen
 * between onStart and onStop.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.flurry.android.FlurryAgent;


/**
 * Shows the extra details of an everything-else diamond passed in the launching intent and offers
 * Facebook, Twitter, Buy Now and lab report actions.
 */
public class BGEveryMoreDiamonds extends Activity {

	/**
	 * Consumer key and secret handed to BGContactTwitterApp on each Twitter tap; its login uses
	 * them for the xAuth exchange.
	 */
	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
	String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Rebuilt on every Twitter tap, so the stored token is checked afresh each time.
	 */
	BGContactTwitterApp mtwitter;
	Activity activity;
	Button verify_lab_report;
	Button btnfacebook, btnbuy, btntwitter;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setTitle("More Details");
		// Style the default title bar on pre-Honeycomb devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The cast chain assumes the old default window layout: the decor view's first child
			// is a LinearLayout, whose first child is the title FrameLayout holding the title
			// TextView. Any other structure throws ClassCastException here.
			FrameLayout bar = (FrameLayout) ((LinearLayout) ((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(0);
			TextView barTitle = (TextView) bar.getChildAt(0);
			barTitle.setGravity(Gravity.CENTER);
			barTitle.setTextSize(18);
			barTitle.setTypeface(null, Typeface.BOLD);
			bar.setPadding(0, 0, 0, 0);
			barTitle.setBackgroundResource(R.drawable.title);
		}
		setContentView(R.layout.diamond_every_more);
		// Kept for the listeners, which need the activity as their Context.
		activity = this;

		// Extras must be present; BGEverythingElse always sends them. The values go to the
		// globals shared by the select and everything-else more-details screens.
		Bundle extras = getIntent().getExtras();
		// The extra keys differ from the global names in places, e.g. "crown" fills
		// select_extra_crown_percent.
		BGGlobals.select_extra_girdle = extras.getString("girdle");
		BGGlobals.select_extra_culet = extras.getString("culet");
		BGGlobals.select_extra_table = extras.getString("table");
		BGGlobals.select_extra_symmetry = extras.getString("symmetry");
		BGGlobals.select_extra_polish = extras.getString("polish");
		BGGlobals.select_extra_crown_percent = extras.getString("crown");
		BGGlobals.select_extra_lab_cut = extras.getString("lab_cut");
		BGGlobals.select_extra_depth = extras.getString("depth");
		BGGlobals.select_extra_fluorescence = extras.getString("fluorescence");
		BGGlobals.select_extra_pavillion = extras.getString("pavillion");
		BGGlobals.select_extra_verify = extras.getString("verify");

		setText(R.id.every_more_girdle, BGGlobals.select_extra_girdle);
		setText(R.id.every_more_culet, BGGlobals.select_extra_culet);
		setText(R.id.every_more_table, BGGlobals.select_extra_table);
		setText(R.id.every_more_symmetry, BGGlobals.select_extra_symmetry);
		setText(R.id.every_more_polish, BGGlobals.select_extra_polish);
		setText(R.id.every_more_crown, BGGlobals.select_extra_crown_percent);
		setText(R.id.every_more_lab_cut, BGGlobals.select_extra_lab_cut);
		setText(R.id.every_more_depth, BGGlobals.select_extra_depth);
		setText(R.id.every_more_fluorescence, BGGlobals.select_extra_fluorescence);
		setText(R.id.every_more_pavillion, BGGlobals.select_extra_pavillion);

		verify_lab_report = (Button) findViewById(R.id.verify_lab_report);
		// BGEverythingElse sends an empty link when the diamond has no lab report to verify.
		if (BGGlobals.select_extra_verify == null || BGGlobals.select_extra_verify.length() == 0) {
			verify_lab_report.setVisibility(View.GONE);
		}
		verify_lab_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, SPWebActivity.class);
				i.putExtra("url", BGGlobals.select_extra_verify);
				i.putExtra("title", "Verify Lab Report");
				v.getContext().startActivity(i);
			}
		});

		btnfacebook = (Button) findViewById(R.id.btneverymorefacebook);
		btnbuy = (Button) findViewById(R.id.btneverymorebuy);
		btntwitter = (Button) findViewById(R.id.btneverymoretwitter);
		btnfacebook.setOnClickListener(new OnClickListener() {

			// Passed to BGMyFacebookApp; cancelling its dialog only dismisses it.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					d.dismiss();
				}
			};

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsEverythingElseMoreDetailFacebook");
				// Constructing BGMyFacebookApp starts the Facebook share for
				// everything_product_id; the instance is not kept.
				new BGMyFacebookApp(activity, false, cancelListener,
						BGGlobals.everything_product_id,
						BGGlobals.everything_product_type, "Diamond");
			}
		});
		btntwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsEverythingElseMoreDetailTwitter");
				mtwitter = new BGContactTwitterApp(getApplicationContext(), twitterconsumerkey,
						twittersecretkey);
				// tweetIntent opens TweetActivity with the stored token, or the login screen when
				// there is none; "everymore" names this screen as the one that shares.
				startActivity(mtwitter.tweetIntent(activity, "everymore"));
			}
		});
		btnbuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsEverythingElseMoreDetailBuyNow");
				// The product id goes in twice, as product_id and as utm_content; e.g. id 123
				// gives
				// "product_id=123&request_from=android&...&utm_content=123&utm_campaign=BuyNow".
				String buyNowUrl = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;
				String buyNowParams = "product_id=" + BGGlobals.everything_product_id
						+ "&request_from=android&utm_source=android&utm_medium=application&utm_content="
						+ BGGlobals.everything_product_id + "&utm_campaign=BuyNow";
				// BGWebActivity receives the URL and the query string as separate extras, "data"
				// and "paramselect".
				Intent intent = new Intent(activity, BGWebActivity.class);
				intent.putExtra("data", buyNowUrl);
				intent.putExtra("paramselect", buyNowParams);
				startActivity(intent);
			}
		});
	}

	/** Fills a detail label; a label missing from the layout is skipped. */
	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (view != null) {
			view.setText(text);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start opens a Flurry session and logs this screen's event and a page view; onStop
		// closes the session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/DiamondsEverythingElseMoreDetail");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
