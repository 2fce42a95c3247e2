/*
 * Shows the extra details of one signature diamond. onCreate copies string extras from the
 * launching Intent into static BGGlobals fields, fills the text views from those fields, and packs
 * up to three images (sarin, lab report, verify) into three left-to-right slots. Each slot gets a
 * numeric id that its click listener switches on, and each filled slot records an analytics page
 * view. Buttons start Facebook sharing, tweeting or a login screen, or the buy-now web page. As a
 * BuyNowHttpResponseDelegate, the response callbacks either open a web screen with the response
 * body or show an error dialog.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.service.AndroidHttpClient;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.BuyNowHttpResponseDelegate;
import com.cybevel.service.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import twitter4j.http.AccessToken;

public class BGSignatureMoreDiamonds extends Activity implements
		BuyNowHttpResponseDelegate {

	/**
	 * Same object as ctx and as this; kept so the anonymous listeners can start activities without
	 * qualifying the outer class.
	 */
	Activity activity;

	public ImageLoader imageLoader;

	/**
	 * Three image slots filled in order; which picture each holds depends on which image extras
	 * are non-null.
	 */
	ImageView img_sarin, img_lab, img_verify;

	TextView girdle, culet, table, symmetry;

	TextView lower_girdle, polish, girdle_min_max;

	TextView crown_angle, star, crown_percent;

	TextView lab_cut, light;

	TextView depth, pav_angle;

	TextView fluorescence, pavillion, sarin_text, lab_report_text,
			verify_lab_report_text;

	Context ctx;

	Button btnbuy, btnfacebook, btntwitter;

	GoogleAnalyticsTracker tracker;

	ProgressDialog mProgressDialog;

	/**
	 * Set by each onCreate and never cleared in this class, so getInstance returns the most
	 * recently created screen, even after it has stopped.
	 */
	private static BGSignatureMoreDiamonds _instance;

	BGContactTwitterApp mtwitter;

	/**
	 * Static, so one session object is shared by every instance; it is replaced on every Twitter
	 * button click.
	 */
	private static BGContactTwitterSession mSession;

	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";

	String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";

	public static BGSignatureMoreDiamonds getInstance() {
		return _instance;
	}

	/**
	 * Order matters: all views are looked up before the extras are applied, and the buttons are
	 * wired last. When there are no extras, BGGlobals keeps its earlier values, the text views
	 * keep their layout text, and the image slots keep their layout ids, so image clicks match no
	 * branch and do nothing.
	 */
	public void onCreate(Bundle savedInstance) {
		imageLoader = new ImageLoader(this);
		setTitle("More Details");
		// Style the legacy title bar on pre-Honeycomb devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) this
					.getWindow().getDecorView()).getChildAt(0)).getChildAt(0))
					.getChildAt(0)).setGravity(Gravity.CENTER);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) this
					.getWindow().getDecorView()).getChildAt(0)).getChildAt(0))
					.getChildAt(0)).setTextSize(18);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) this
					.getWindow().getDecorView()).getChildAt(0)).getChildAt(0))
					.getChildAt(0)).setTypeface(null, Typeface.BOLD);
			((FrameLayout) ((LinearLayout) ((ViewGroup) this.getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(0,
					0, 0, 0);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) this
					.getWindow().getDecorView()).getChildAt(0)).getChildAt(0))
					.getChildAt(0)).setBackgroundResource(R.drawable.title);
		}
		super.onCreate(savedInstance);
		this.setContentView(R.layout.diamond_more_details);
		activity = this;

		ctx = this;

		_instance = this;

		// The view ids 1001-1006 are assigned below depending on which images are available
		img_sarin = (ImageView) findViewById(R.id.sarin);
		img_sarin.setOnClickListener(new OnClickListener() {
			// The URLs are read from BGGlobals when the click happens, not when the listener is
			// created, so the listener sees whatever the latest onCreate stored.
			public void onClick(View v) {
				if (v.getId() == 1001) {
					Intent in = new Intent(activity, BGEnlargedImage.class);
					in.putExtra("img", BGGlobals.sign_extra_sarin);
					startActivity(in);
				} else if (v.getId() == 1002) {
					Intent in = new Intent(activity, BGEnlargedImage.class);
					in.putExtra("img", BGGlobals.sign_extra_lab_report);
					startActivity(in);
				} else if (v.getId() == 1003) {
					Intent intent = new Intent(BGSignatureMoreDiamonds.this,
							SPWebActivity.class);
					intent.putExtra("url", BGGlobals.sign_verifyLabReportUrl);
					intent.putExtra("title", "Verify Lab Report");
					v.getContext().startActivity(intent);
				}
			}
		});

		img_lab = (ImageView) findViewById(R.id.lab_report);
		// This second slot gets id 1004 when both sarin and lab report exist, since the lab report
		// was pushed down by sarin. It gets id 1005 when verify exists with only one of sarin and
		// lab report; then the first slot holds that one and this one holds verify.
		img_lab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == 1004) {
					Intent in = new Intent(activity, BGEnlargedImage.class);
					in.putExtra("img", BGGlobals.sign_extra_lab_report);
					in.putExtra("title", "Lab Report");
					startActivity(in);
				} else if (v.getId() == 1005) {
					Intent intent = new Intent(BGSignatureMoreDiamonds.this,
							SPWebActivity.class);
					intent.putExtra("url", BGGlobals.sign_verifyLabReportUrl);
					intent.putExtra("title", "Verify Lab Report");
					v.getContext().startActivity(intent);
				}
			}
		});

		img_verify = (ImageView) findViewById(R.id.verify_lab);
		img_verify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Only the all-three case assigns 1006; otherwise this slot keeps its layout id
				// and the click is ignored.
				if (v.getId() == 1006) {
					Intent intent = new Intent(BGSignatureMoreDiamonds.this,
							SPWebActivity.class);
					intent.putExtra("url", BGGlobals.sign_verifyLabReportUrl);
					intent.putExtra("title", "Verify Lab Report");
					v.getContext().startActivity(intent);
				}
			}
		});

		girdle = (TextView) findViewById(R.id.girdle);
		culet = (TextView) findViewById(R.id.culet);
		table = (TextView) findViewById(R.id.table);
		symmetry = (TextView) findViewById(R.id.symmetry);
		lower_girdle = (TextView) findViewById(R.id.lower_girdle);
		polish = (TextView) findViewById(R.id.polish);
		girdle_min_max = (TextView) findViewById(R.id.girdle_min_max);
		crown_angle = (TextView) findViewById(R.id.crown_angle);
		star = (TextView) findViewById(R.id.star);
		crown_percent = (TextView) findViewById(R.id.crown_percent);
		light = (TextView) findViewById(R.id.light_performance);
		lab_cut = (TextView) findViewById(R.id.lab_cut_grade);
		depth = (TextView) findViewById(R.id.depth);
		pav_angle = (TextView) findViewById(R.id.pav_angle);
		fluorescence = (TextView) findViewById(R.id.fluorescence);
		pavillion = (TextView) findViewById(R.id.pavillion);
		sarin_text = (TextView) findViewById(R.id.sarin_text);
		lab_report_text = (TextView) findViewById(R.id.labreport_text);
		verify_lab_report_text = (TextView) findViewById(R.id.verify_labreport_text);

		// Extra keys do not always match field names: crown feeds crown_percent, light_perform
		// feeds light, image_lab feeds the lab report, and verify_lab_report feeds the verify URL.
		// Any missing key yields null.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			BGGlobals.sign_extra_girdle = extras.getString("girdle");
			BGGlobals.sign_extra_culet = extras.getString("culet");
			BGGlobals.sign_extra_table = extras.getString("table");
			BGGlobals.sign_extra_symmetry = extras.getString("symmetry");
			BGGlobals.sign_extra_lower_girdle = extras.getString("lower_girdle");
			BGGlobals.sign_extra_polish = extras.getString("polish");
			BGGlobals.sign_extra_girdle_min_max = extras
					.getString("girdle_min_max");
			BGGlobals.sign_extra_crown_angle = extras.getString("crown_angle");
			BGGlobals.sign_extra_star = extras.getString("star");
			BGGlobals.sign_extra_crown_percent = extras.getString("crown");
			BGGlobals.sign_extra_light = extras.getString("light_perform");
			BGGlobals.sign_extra_lab_cut = extras.getString("lab_cut");
			BGGlobals.sign_extra_depth = extras.getString("depth");
			BGGlobals.sign_extra_pav_angle = extras.getString("pav_angle");
			BGGlobals.sign_extra_fluorescence = extras.getString("fluorescence");
			BGGlobals.sign_extra_pavillion = extras.getString("pavillion");

			BGGlobals.sign_extra_sarin = extras.getString("sarin");
			BGGlobals.sign_extra_lab_report = extras.getString("image_lab");
			BGGlobals.sign_extra_verify = extras.getString("verify");

			BGGlobals.sign_verifyLabReportUrl = extras.getString("verify_lab_report");

			// Slot one takes the first present image in the order sarin, lab report, verify. For
			// example, with only lab report and verify present it shows the lab report with id
			// 1002, and slot two then shows verify with id 1005.
			if (BGGlobals.sign_extra_sarin != null) {

				img_sarin.setTag(BGGlobals.sign_extra_sarin);
				imageLoader.DisplayImage(BGGlobals.sign_extra_sarin, activity,
						img_sarin);
				// The tracker is created once through BGTabActivity and reused afterwards, with a
				// fresh session started on reuse. The page path joins DiamondTitle and the product
				// id with no separator between them.
				if (!BGTabActivity.isTrackerSet()) {
					tracker = BGTabActivity.createTracker();
				} else {
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID,	this);
				}
				// In this branch dispatch runs whether the tracker was created or reused. In the
				// other branches it runs only on the reuse path.
				tracker.trackPageView("/Sarin - "+ BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
				tracker.dispatch();
				sarin_text.setText("Sarin");
				img_sarin.setId(1001);

			} else if (BGGlobals.sign_extra_sarin == null
					&& BGGlobals.sign_extra_lab_report != null) {
				img_sarin.setTag(BGGlobals.sign_extra_lab_report);
				imageLoader.DisplayImage(BGGlobals.sign_extra_lab_report,
						activity, img_sarin);
				if (!BGTabActivity.isTrackerSet()) {
					tracker = BGTabActivity.createTracker();
					Log.i("BG Analytics Tacking==>","Lab - {Carat} {Clarity} (Color} {Type} (Product ID} ===>"+ "/Lab - "+ BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.trackPageView("/Lab - "+ BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
				} else {
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID,	this);
					tracker.trackPageView("/Lab - "+ BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.dispatch();
				}
				sarin_text.setText("Lab Report");
				img_sarin.setId(1002);
			} else if (BGGlobals.sign_extra_sarin == null
					&& BGGlobals.sign_extra_lab_report == null
					&& BGGlobals.sign_extra_verify != null) {
				img_sarin.setTag(BGGlobals.sign_extra_verify);
				imageLoader.DisplayImage(BGGlobals.sign_extra_verify, activity,
						img_sarin);
				if (!BGTabActivity.isTrackerSet()) {
					tracker = BGTabActivity.createTracker();
					Log.i("BG Analytics Tacking==>","Verify - {Carat} {Clarity} (Color} {Type} (Product ID} ===>"+ "/Verify - "+ BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.trackPageView("/Verify - "+ BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
				} else {
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID,	this);
					tracker.trackPageView("/Verify - "+ BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.dispatch();
				}
				sarin_text.setText("Verify Lab Report");
				img_sarin.setId(1003);
			}

			// Slot two is filled only when slot one is already used. Lab report goes here only if
			// sarin took slot one; otherwise verify goes here if there is a first image ahead of
			// it. With only one image in total, this slot is left untouched.
			if (BGGlobals.sign_extra_sarin != null
					&& BGGlobals.sign_extra_lab_report != null) {
				img_lab.setTag(BGGlobals.sign_extra_lab_report);
				imageLoader.DisplayImage(BGGlobals.sign_extra_lab_report,
						activity, img_lab);
				if (!BGTabActivity.isTrackerSet()) {
					tracker = BGTabActivity.createTracker();
					Log.i("BG Analytics Tacking==>","Lab - {Carat} {Clarity} (Color} {Type} (Product ID}==="+ "/Lab - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.trackPageView("/Lab - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
				} else {
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID,	this);
					tracker.trackPageView("/Lab - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.dispatch();
				}
				lab_report_text.setText("Lab Report");
				img_lab.setId(1004);

			} else if ((BGGlobals.sign_extra_sarin != null || BGGlobals.sign_extra_lab_report != null)
					&& BGGlobals.sign_extra_verify != null) {
				img_lab.setTag(BGGlobals.sign_extra_verify);
				imageLoader.DisplayImage(BGGlobals.sign_extra_verify, activity,
						img_lab);
				if (!BGTabActivity.isTrackerSet()) {
					tracker = BGTabActivity.createTracker();
					Log.i("BG Analytics Tacking==>","Verify - {Carat} {Clarity} (Color} {Type} (Product ID}==="+ "/Verify - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.trackPageView("/Verify - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
				} else {
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID,	this);
					tracker.trackPageView("/Verify - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.dispatch();
				}
				lab_report_text.setText("Verify Lab Report");
				img_lab.setId(1005);

			}

			// Slot three is reached only when all three images are present; verify then lands here
			// with id 1006.
			if (BGGlobals.sign_extra_sarin != null
					&& BGGlobals.sign_extra_lab_report != null
					&& BGGlobals.sign_extra_verify != null) {
				img_verify.setTag(BGGlobals.sign_extra_verify);
				imageLoader.DisplayImage(BGGlobals.sign_extra_verify, activity,
						img_verify);
				if (!BGTabActivity.isTrackerSet()) {
					tracker = BGTabActivity.createTracker();
					Log.i("BG Analytics Tacking==>","Verify - {Carat} {Clarity} (Color} {Type} (Product ID}==="+ "/Verify - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.trackPageView("/Verify - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
				} else {
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID,	this);
					tracker.trackPageView("/Verify - "+  BGGlobals.DiamondTitle + BGGlobals.signature_product_id);
					tracker.dispatch();
				}
				verify_lab_report_text.setText("Verify Lab Report");
				img_verify.setId(1006);

			}

			// findViewById returns null for ids absent from the inflated layout, so each field is
			// set only if the layout has it.
			if (girdle != null) {
				girdle.setText(BGGlobals.sign_extra_girdle);
			}
			if (culet != null) {
				culet.setText(BGGlobals.sign_extra_culet);
			}
			if (table != null) {
				table.setText(BGGlobals.sign_extra_table);
			}
			if (symmetry != null) {
				symmetry.setText(BGGlobals.sign_extra_symmetry);
			}
			if (lower_girdle != null) {
				lower_girdle.setText(BGGlobals.sign_extra_lower_girdle);
			}
			if (polish != null) {
				polish.setText(BGGlobals.sign_extra_polish);
			}
			if (girdle_min_max != null) {
				girdle_min_max.setText(BGGlobals.sign_extra_girdle_min_max);
			}
			if (crown_angle != null) {
				crown_angle.setText(BGGlobals.sign_extra_crown_angle);
			}
			if (star != null) {
				star.setText(BGGlobals.sign_extra_star);
			}
			if (crown_percent != null) {
				crown_percent.setText(BGGlobals.sign_extra_crown_percent);
			}
			if (light != null) {
				light.setText(BGGlobals.sign_extra_light);
			}
			if (lab_cut != null) {
				lab_cut.setText(BGGlobals.sign_extra_lab_cut);
			}
			if (depth != null) {
				depth.setText(BGGlobals.sign_extra_depth);
			}
			if (pav_angle != null) {
				pav_angle.setText(BGGlobals.sign_extra_pav_angle);
			}
			if (fluorescence != null) {
				fluorescence.setText(BGGlobals.sign_extra_fluorescence);
			}
			if (pavillion != null) {
				pavillion.setText(BGGlobals.sign_extra_pavillion);
			}

		}

		btnfacebook = (Button) findViewById(R.id.btnsignmorefacebook);
		btntwitter = (Button) findViewById(R.id.btnsignmoretwitter);

		btnbuy = (Button) findViewById(R.id.btnbuysignature);

		btnfacebook.setOnClickListener(new OnClickListener() {

			// Dismisses the dialog when it is cancelled; it is passed to BGMyFacebookApp below.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface d) {
					d.dismiss();
				}
			};

			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsSignatureMoreDetailFacebook");
				// The constructed object is not stored. Creating it is the whole action of the
				// click, and it receives the product id and type from BGGlobals.
				new BGMyFacebookApp(activity, false, cancelListener,
						BGGlobals.signature_product_id,
						BGGlobals.signature_product_type, "Diamond");
			}
		});

		btntwitter.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsSignatureMoreDetailTwitter");
				
				// A new app object and a new shared session are built from the application context
				// on every click. The token check goes through mtwitter, but the token and secret
				// passed on are read from mSession.
				mtwitter = new BGContactTwitterApp(
						getApplicationContext(), twitterconsumerkey,
						twittersecretkey);
				mSession = new BGContactTwitterSession(
						BGSignatureMoreDiamonds.this.getApplicationContext());
				if (mtwitter.hasAccessToken()) {
					AccessToken access = mSession.getAccessToken();
					Intent intent = new Intent(BGSignatureMoreDiamonds.this,
							TweetActivity.class);
					// Both target screens receive back=signmore, the same value on either path.
					intent.putExtra("back", "signmore");
					intent.putExtra("token", access.getToken());
					intent.putExtra("secrettoken", access.getTokenSecret());
					startActivity(intent);
				} else {
					Intent intent = new Intent(BGSignatureMoreDiamonds.this,
							TwitterXAuthExample.class);
					intent.putExtra("back", "signmore");
					startActivity(intent);
				}
			}
		});

		btnbuy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsSignatureMoreDetailBuyNow");
				String buyNowUrl = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;

				// Built by plain concatenation. For product id 123 this yields
				// product_id=123&request_from=android&utm_source=android&utm_medium=application&utm_content=123&utm_campaign=BuyNow.
				String buyNowParams = "product_id="
						+ BGGlobals.signature_product_id
						+ "&request_from=android&utm_source=android&utm_medium=application&utm_content="
						+ BGGlobals.signature_product_id
						+ "&utm_campaign=BuyNow";
				Intent intent = new Intent(ctx, BGWebActivity.class);
				// Unlike getEmailData, this passes the service URL itself as data, plus the query
				// string as params, and leaves the request to BGWebActivity.
				intent.putExtra("data", buyNowUrl);
				intent.putExtra("params", buyNowParams);
				ctx.startActivity(intent);

			}
		});
	}

	/**
	 * Posts product_id to the email-content URL and, if the post returns a non-null body, opens
	 * BGWebActivity with that body as data. Every exception is caught and printed inside the
	 * method, so callers never receive the declared IOException, and a failure simply opens
	 * nothing.
	 */
	public void getEmailData() throws IOException
	{
		String full_url = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("product_id",
				BGGlobals.signature_product_id));

		try {
			String data = AndroidHttpClient.executeHttpPost(full_url,
					(ArrayList) nameValuePairs);
			if (data != null) {
				Intent intent = new Intent(this, BGWebActivity.class);
				intent.putExtra("data", data);
				this.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegate callback for a buy-now request. A non-null body is shown in BGWebActivity; in both
	 * cases the progress dialog in mProgressDialog is dismissed.
	 */
	public void responseReceived(String response) {
		if (response != null) {
			Intent intent = new Intent(this, BGWebActivity.class);
			intent.putExtra("data", response);
			this.startActivity(intent);
			mProgressDialog.dismiss();
		} else {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Delegate callback for a failed request. The progress dialog is dismissed first, then an
	 * error dialog is shown.
	 */
	public void responseFailure(String failureResponse) {

		mProgressDialog.dismiss();
		AlertDialog.Builder alt_build = new AlertDialog.Builder(this);

		alt_build
				.setMessage("No internet connection available, please try again later.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Replaces the whole content view, so the detail views and buttons set up
						// in onCreate are no longer on screen after OK is pressed.
						setContentView(R.layout.gallery_empty);
						TextView empty = (TextView) findViewById(R.id.emptytext);
						empty.setText("Unable To Connect Server");

					}
				});

		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");
		alert.show();
	}

	/**
	 * Opens the Flurry session and logs the screen on every start, so each return to the
	 * foreground counts as another view.
	 */
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/DiamondsSignatureMoreDetail");
		FlurryAgent.onPageView();
	}

	/**
	 * Ends the Flurry session opened in onStart. The image fields are set to null, but the views
	 * stay in the layout with their listeners; only these references are dropped.
	 */
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		img_sarin = null;
		img_lab = null;
		img_verify = null;
	}
	
	/**
	 * Passes every key straight to Activity, so back and other keys keep their default behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
}
