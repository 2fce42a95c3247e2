/*
 * Shows the detail screen for one diamond item. onCreate copies the product id and type from the
 * launching Intent into BGGlobals, binds the views, and starts a DiamondEveryHttpAsyncTask with
 * this activity as its delegate while a progress dialog shows. The task calls back
 * responseReceived(Vector), which fills the views and wires the share and buy buttons, or
 * responseFailure, which shows an error alert. every_obj stays null until that callback, so
 * handlers set up earlier check it first. The product id and type held in BGGlobals also feed the
 * share calls and the buy URL.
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.responseVO.DiamondEveryDetailVo;
import com.cybevel.responseVO.DiamondResponseVO;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.BuyNowHttpResponseDelegate;
import com.cybevel.service.DiamondEveryHttpAsyncTask;
import com.cybevel.service.GalleryHttpResponseDelegate;
import com.cybevel.service.ImageLoader;
import com.cybevel.service.vo.DiamondRequestVO;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;

import twitter4j.http.AccessToken;

public class BGEverythingElse extends Activity implements
		GalleryHttpResponseDelegate, BuyNowHttpResponseDelegate {

	Button btnbuy, btnfacebook, btntwitter;
	TextView every_title, every_measure,

			every_wireprice, every_lot_no, bnevery_more_detail,
			every_price;
	/**
	 * Set in every onCreate, so it holds the most recently created instance of this screen.
	 */
	private static BGEverythingElse _instance;

	@Override
	protected void onStart() {

		super.onStart();

		// The session opened here is closed in onStop, so each start is paired with one end.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/DiamondsEverythingElseDetail");

		FlurryAgent.onPageView();

	}

	@Override
	protected void onStop()

	{

		super.onStop();

		FlurryAgent.onEndSession(this);

	}

	private static BGContactTwitterSession mSession;
	BGContactTwitterApp mtwitter;
	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY",
			twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET",
			diamondUrl;

	ProgressDialog mProgressDialog;

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static BGEverythingElse getInstance() {
		return _instance;
	}

	public ImageLoader imageLoader;

	Activity activity;
	AFWebImage every_img;
	DiamondEveryDetailVo every_obj;

	Context ctx;

	TextView txt1;

	Button verify_lab_report;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Diamond Details");

		// Style the default title bar on pre-Honeycomb devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setGravity(Gravity.CENTER);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setTextSize(18);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setTypeface(null, Typeface.BOLD);
			((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(
					0, 0, 0, 0);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setBackgroundResource(R.drawable.title);
		}

		// Only the height is used to choose the layout; the width is just logged.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		Log.i("width", "check" + width);
		int height = display.getHeight();

		// deprecated
		Log.i("height", "check" + height);

		// Screens 854 pixels high get their own layout
		if (height == 854) {
			setContentView(R.layout.diamond_aspect_everything);
		} else {

			setContentView(R.layout.diamond_everything);
		}
		// activity and ctx both refer to this screen so the anonymous listeners below can reach
		// it.
		activity = this;
		ctx = this;
		_instance = this;
		imageLoader = new ImageLoader(this);

		

		every_img = (AFWebImage) findViewById(R.id.every_image);
		// Opens the enlarged image using the diamond value from the fetched details.
		every_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to show until the details have arrived.
				if (every_obj == null) {
					return;
				}
				Intent i = new Intent(activity, BGEnlargedImage.class);
				i.putExtra("img", every_obj.getDiamond());
				startActivity(i);
			}
		});
		every_title = (TextView) findViewById(R.id.every_title);
		bnevery_more_detail = (Button) findViewById(R.id.every_more_details);
		every_lot_no = (TextView) findViewById(R.id.every_lot_no);
		every_measure = (TextView) findViewById(R.id.every_measure);

		every_price = (TextView) findViewById(R.id.every_price);
		every_wireprice = (TextView) findViewById(R.id.every_wire);
		
		// Without extras the globals keep whatever values an earlier screen left, and the request
		// below uses those.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			BGGlobals.everything_product_id = extras.getString("Product id");
			BGGlobals.everything_product_type = extras.getString("Product type");
		}
		bnevery_more_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (every_obj == null) {
					return;
				}
				// Copies the extra grading fields into the Intent so the next screen needs no
				// second request.
				Intent intent = new Intent(BGEverythingElse.this,
						BGEveryMoreDiamonds.class);
				intent.putExtra("girdle", every_obj.Girdle);
				intent.putExtra("culet", every_obj.Culet);
				intent.putExtra("table", every_obj.table);
				intent.putExtra("symmetry", every_obj.symmetry);
				intent.putExtra("polish", every_obj.polish);
				intent.putExtra("crown", every_obj.crown);
				intent.putExtra("lab_cut", every_obj.lab_cut_grade);
				intent.putExtra("depth", every_obj.depth);
				intent.putExtra("fluorescence", every_obj.Fluorescence);
				intent.putExtra("pavillion", every_obj.pavillion);
				// A missing lab report link is sent as an empty string, so the receiver always
				// gets a String for "verify".
				if (every_obj.verify_lab_report_link != null) {
					intent.putExtra("verify", every_obj.verify_lab_report_link);
				} else {
					intent.putExtra("verify", "");
				}
				startActivity(intent);

			}
		});

		// Runs last, after every view and listener it touches has been bound.
		getDiamondsEverythingItems();

	}

	/**
	 * Builds the details request with product_id and type taken from BGGlobals, sets
	 * DiamondResponseVO as the response class, and registers this activity as delegate, so the
	 * result arrives in responseReceived(Vector) or responseFailure. Both of those callbacks
	 * dismiss the progress dialog created here.
	 */
	private void getDiamondsEverythingItems() {

		DiamondEveryHttpAsyncTask asyncTask = new DiamondEveryHttpAsyncTask();
		DiamondRequestVO requestObj = new DiamondRequestVO();
		requestObj.context = this;
		requestObj.delegate = this;

		HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
		paramHashMap.put("product_id", BGGlobals.everything_product_id);
		paramHashMap.put("type", BGGlobals.everything_product_type);
	
		requestObj.params = paramHashMap;
		requestObj.responseClass = DiamondResponseVO.class;
		requestObj.url = BGServiceUrls.getInstance().BGD_DIAMOND_DETAILS;
		asyncTask.execute(requestObj);
		mProgressDialog = BGGlobals.createProgressDialog(BGEverythingElse.this,
				"Working", "Loading...");

	}

	/**
	 * Takes the first element of the result as the detail object. Each text view is null-checked
	 * so either of the two layouts chosen in onCreate can be used without that view.
	 */
	@Override
	public void responseReceived(Vector result) {

		every_obj = (DiamondEveryDetailVo) result.get(0);
		every_img.setSource(every_obj.diamond);

		if (every_price != null)
			every_price.setText(every_obj.price);

		if (every_title != null)
			every_title.setText(every_obj.title);
		// The lot number shows the product id sent in the request, not a field from the response.
		if (every_lot_no != null)
			every_lot_no.setText(BGGlobals.everything_product_id);
		if (every_measure != null)
			every_measure.setText(every_obj.Measurements);
		if (every_wireprice != null)
			every_wireprice.setText(every_obj.wire_price);

		// The share and buy buttons get their listeners only here, so before the details arrive a
		// tap on them does nothing.
		btnfacebook = (Button) findViewById(R.id.btneverythingfacebook);
		btntwitter = (Button) findViewById(R.id.btneverythingtwitter);
		btnbuy = (Button) findViewById(R.id.btneverythingbuy);
		btnfacebook.setOnClickListener(new OnClickListener() {

			// Passed to the Facebook helper; cancelling its dialog simply dismisses it.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					d.dismiss();

				}
			};

			@Override
			public void onClick(View v) {
				FlurryAgent
						.logEvent("/DiamondsEverythingElseDetailFacebook");

				new BGMyFacebookApp(activity, false,
						cancelListener, BGGlobals.everything_product_id,
						BGGlobals.everything_product_type, "Diamond");

			}
		});
		btntwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsEverythingElseDetailTwitter");
				mtwitter = new BGContactTwitterApp(getApplicationContext(),
						twitterconsumerkey, twittersecretkey);
				mSession = new BGContactTwitterSession(getApplicationContext());
				// With a stored access token, the token and its secret go straight to
				// TweetActivity; otherwise the user is sent to TwitterXAuthExample first. Both
				// paths pass "everythingelse" as "back".
				if (mtwitter.hasAccessToken()) {
					AccessToken token = mSession.getAccessToken();
					Intent twitterIntent = new Intent(activity,
							TweetActivity.class);
					twitterIntent.putExtra("back", "everythingelse");
					twitterIntent.putExtra("token", token.getToken());
					twitterIntent.putExtra("secrettoken",
							token.getTokenSecret());

					startActivity(twitterIntent);

				} else {
					Intent twitterIntent = new Intent(activity,
							TwitterXAuthExample.class);
					twitterIntent.putExtra("back", "everythingelse");
					startActivity(twitterIntent);

				}
			}
		});

		btnbuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsEverythingElseDetailBuyNow");

				String buyNowUrl = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;
				// The product id appears twice. For an id of 123 this gives
				// "product_id=123&request_from=android&utm_source=android&utm_medium=application&utm_content=123&utm_campaign=BuyNow".
				// A null id is concatenated as the text "null".
				String buyNowParams = "product_id="
						+ BGGlobals.everything_product_id
						+ "&request_from=android&utm_source=android&utm_medium=application&utm_content="
						+ BGGlobals.everything_product_id
						+ "&utm_campaign=BuyNow";
				Intent intent = new Intent(ctx, BGWebActivity.class);
				intent.putExtra("data", buyNowUrl);
				intent.putExtra("paramselect", buyNowParams);
				ctx.startActivity(intent);

			}
		});
		// Dismissed only after all listeners are attached.
		mProgressDialog.dismiss();
	}
	
	/**
	 * Used by register, which is a separate path from the Facebook button's own listener.
	 */
	DialogInterface.OnCancelListener cancelListener =

	new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface d) {
			d.dismiss();

		}
	};

	/**
	 * Public and takes a View, so it has the signature of a layout onClick handler; it opens the
	 * same Facebook helper as the Facebook button.
	 */
	public void register(View view) {
		new BGMyFacebookApp(activity, false,

		cancelListener, BGGlobals.everything_product_id,
				BGGlobals.everything_product_type, "Diamond");

	}

	/**
	 * The failure text is ignored and the same connection message is always shown. Pressing OK
	 * replaces the whole screen with the gallery_empty layout.
	 */
	@Override
	public void responseFailure(String failure) {

		mProgressDialog.dismiss();
		AlertDialog.Builder alt_build = new AlertDialog.Builder(BGEverythingElse.this);
		alt_build
				.setMessage("No internet connection available, please try again later.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						setContentView(R.layout.gallery_empty);
						TextView title = (TextView) findViewById(R.id.emptytext);
						title.setText("Unable To Connect Server");

					}
				});

		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");
		alert.show();

	}

	/**
	 * Back clears two shared flags before the default handling closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BGGlobals.refetchDiamonds = false;
			BGGlobals.moreCheck = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callback from BuyNowHttpResponseDelegate. A non-null result is opened in BGWebActivity as
	 * "data"; the progress dialog is dismissed in both branches.
	 */
	@Override
	public void responseReceived(String result) {
		if (result != null) {

			Intent intent = new Intent(BGEverythingElse.this,
					BGWebActivity.class);
			intent.putExtra("data", result);

			this.startActivity(intent);

			mProgressDialog.dismiss();
		} else {

			mProgressDialog.dismiss();

		}

	}

}
