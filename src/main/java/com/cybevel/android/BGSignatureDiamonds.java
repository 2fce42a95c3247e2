/*
 * Takes the product id and type from the intent into BGGlobals, picks a layout by screen height,
 * and sets up the badge and buttons before requesting the details with DiamondHttpAsyncTask. The
 * reply arrives in responseReceived, which stores the first DiamondDetailVo in obj, fills the
 * pictures and labels and sets BGGlobals.DiamondTitle. The more-details button does nothing until
 * obj is set. A failed or empty reply shows an error alert whose OK replaces the screen with the
 * empty layout. Sharing and Buy Now read the product id from BGGlobals when tapped.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.responseVO.DiamondDetailVo;
import com.cybevel.responseVO.DiamondResponseVO;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.DiamondHttpAsyncTask;
import com.cybevel.service.GalleryHttpResponseDelegate;
import com.cybevel.service.vo.DiamondRequestVO;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Vector;


/**
 * Detail screen for one signature or blue diamond, chosen by the product id and type passed in the
 * intent extras. It loads the details asynchronously, shows the diamond's pictures and offers more
 * details, sharing and buy-now actions.
 */
public class BGSignatureDiamonds extends Activity implements GalleryHttpResponseDelegate {

	/**
	 * Consumer credentials for BGContactTwitterApp, which is rebuilt on each Twitter tap.
	 */
	String twitterconsumerkey = "YOUR_TWITTER_CONSUMER_KEY";
	String twittersecretkey = "YOUR_TWITTER_CONSUMER_SECRET";
	BGContactTwitterApp mtwitter;
	/**
	 * Created by getDiamondsSignatureItems and dismissed by whichever reply callback runs.
	 */
	ProgressDialog mProgressDialog;
	Activity activity;
	ImageView title_icon;
	TextView image_title, sign_title, sign_lot_no, sign_measure, sign_price, sign_wireprice;
	Button bnsign_more_detail, btnbuy, btnfacebook, btntwitter;
	/**
	 * The parsed reply; it stays null until responseReceived runs, and the more-details button
	 * checks for that.
	 */
	DiamondDetailVo obj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Diamond Details");
		// Style the default title bar on pre-Honeycomb devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Assumes the pre-Honeycomb window structure: a LinearLayout whose first child is the
			// title FrameLayout, with the title TextView first inside it. Any other structure
			// throws ClassCastException.
			FrameLayout bar = (FrameLayout) ((LinearLayout) ((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(0);
			TextView barTitle = (TextView) bar.getChildAt(0);
			barTitle.setGravity(Gravity.CENTER);
			barTitle.setTextSize(18);
			barTitle.setTypeface(null, Typeface.BOLD);
			bar.setPadding(0, 0, 0, 0);
			barTitle.setBackgroundResource(R.drawable.title);
		}
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight(); // deprecated
		Log.i("height", "check" + height);
		// Only an exact height of 854 pixels selects the alternate layout.
		if (height == 854) {
			setContentView(R.layout.diamond_aspect_ratio);
		} else {
			setContentView(R.layout.diamond_signature);
		}
		// Stored so the listeners and showImage can use the activity as Context.
		activity = this;

		// Without extras, the product id and type left in BGGlobals by an earlier screen are
		// requested again.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// These keys contain spaces; a key missing from the extras stores null, which is then
			// sent as the request's product_id or type.
			BGGlobals.signature_product_id = extras.getString("Product id");
			BGGlobals.signature_product_type = extras.getString("Product type");
		}

		title_icon = (ImageView) findViewById(R.id.title_icon);
		image_title = (TextView) findViewById(R.id.image_title);
		sign_title = (TextView) findViewById(R.id.title);
		sign_lot_no = (TextView) findViewById(R.id.lot_no);
		sign_measure = (TextView) findViewById(R.id.measure);
		sign_price = (TextView) findViewById(R.id.price);
		sign_wireprice = (TextView) findViewById(R.id.wire);

		// The badge names the diamond's line: green for signature, blue for blue diamonds.
		boolean blue = "elm_stone_blue".equals(BGGlobals.signature_product_type);
		// A layout without title_icon skips the badge picture.
		if (title_icon != null) {
			title_icon.setImageResource(blue ? R.drawable.blue : R.drawable.signature_green);
		}
		setText(image_title, blue ? "Elm Stone Blue" : "Elm Stone Signature");

		bnsign_more_detail = (Button) findViewById(R.id.more_details);
		// Unlike the labels, this button and the three action buttons are used without a null
		// check, so both layouts must contain them.
		bnsign_more_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to show until the details have arrived.
				if (obj == null) {
					return;
				}
				Intent intent = new Intent(activity, BGSignatureMoreDiamonds.class);
				// Some extras are renamed for the more-details screen, e.g. girdle_min_max_per is
				// sent as "girdle_min_max".
				intent.putExtra("girdle", obj.Girdle);
				intent.putExtra("culet", obj.Culet);
				intent.putExtra("table", obj.table);
				intent.putExtra("symmetry", obj.symmetry);
				intent.putExtra("lower_girdle", obj.lower_girdle);
				intent.putExtra("polish", obj.polish);
				intent.putExtra("girdle_min_max", obj.girdle_min_max_per);
				intent.putExtra("crown_angle", obj.crown_angle);
				intent.putExtra("star", obj.star);
				intent.putExtra("crown", obj.crown);
				intent.putExtra("light_perform", obj.light_performance);
				intent.putExtra("lab_cut", obj.lab_cut_grade);
				intent.putExtra("depth", obj.depth);
				intent.putExtra("pav_angle", obj.pav_angle);
				intent.putExtra("fluorescence", obj.Fluorescence);
				intent.putExtra("pavillion", obj.pavillion);
				// The three picture extras stay null when the reply has no such picture, since the
				// more-details screen fills its slots only with the non-null ones.
				intent.putExtra("sarin", obj.sarin);
				intent.putExtra("image_lab", obj.lab_report);
				// img_url goes under "verify" and url goes under "verify_lab_report".
				intent.putExtra("verify", obj.img_url);
				intent.putExtra("verify_lab_report", obj.url);
				startActivity(intent);
			}
		});

		btnfacebook = (Button) findViewById(R.id.btnfacebooksignature);
		btntwitter = (Button) findViewById(R.id.btntwittersignature);
		btnbuy = (Button) findViewById(R.id.btnbuysignature);
		btnfacebook.setOnClickListener(new OnClickListener() {

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					d.dismiss();
				}
			};

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsSignatureDetailFacebook");
				// Shares the product named by BGGlobals.signature_product_id and its type;
				// cancelling the dialog only dismisses it.
				new BGMyFacebookApp(activity, false, cancelListener,
						BGGlobals.signature_product_id,
						BGGlobals.signature_product_type, "Diamond");
			}
		});
		btntwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsSignatureDetailTwitter");
				mtwitter = new BGContactTwitterApp(getApplicationContext(), twitterconsumerkey,
						twittersecretkey);
				// Opens the tweet screen with a stored token, or else the login screen, and
				// "signature" names this screen as the one that shares.
				startActivity(mtwitter.tweetIntent(activity, "signature"));
			}
		});
		btnbuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("/DiamondsSignatureDetailBuyNow");
				String buyNowUrl = BGServiceUrls.getInstance().BGD_EMAIL_CONTENT;
				// The product id appears twice, as product_id and as utm_content; e.g. id 77 gives
				// "product_id=77&request_from=android&...&utm_content=77&utm_campaign=BuyNow".
				String buyNowParams = "product_id=" + BGGlobals.signature_product_id
						+ "&request_from=android&utm_source=android&utm_medium=application&utm_content="
						+ BGGlobals.signature_product_id + "&utm_campaign=BuyNow";
				Intent intent = new Intent(activity, BGWebActivity.class);
				intent.putExtra("data", buyNowUrl);
				intent.putExtra("paramselect", buyNowParams);
				startActivity(intent);
			}
		});

		// Share and Buy Now need only the ids already in BGGlobals, so they work before the reply
		// arrives; more-details waits for obj.
		getDiamondsSignatureItems();
	}

	private void getDiamondsSignatureItems() {
		DiamondHttpAsyncTask task = new DiamondHttpAsyncTask();
		DiamondRequestVO vo = new DiamondRequestVO();
		vo.context = this;
		vo.delegate = this;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("product_id", BGGlobals.signature_product_id);
		params.put("type", BGGlobals.signature_product_type);
		vo.params = params;
		vo.responseClass = DiamondResponseVO.class;
		vo.url = BGServiceUrls.getInstance().BGD_DIAMOND_DETAILS;
		task.execute(vo);
		mProgressDialog = BGGlobals.createProgressDialog(this, "Working", "Loading...");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void responseReceived(Vector result) {
		mProgressDialog.dismiss();
		// The task hands back an empty vector when the reply could not be read.
		if (result.isEmpty()) {
			responseFailure("No diamond details");
			return;
		}
		// Only the first element is used; any further ones are ignored.
		obj = (DiamondDetailVo) result.get(0);
		// Read by the more-details screen for its page views, e.g. "1.01 VS1 F Round " followed
		// by the product id.
		BGGlobals.DiamondTitle = obj.carat + " " + obj.clarity + " " + obj.color + " " + obj.type + " ";

		// The main picture passes a null title, so its enlarged view falls back to "Diamond
		// Details"; the others are labelled by their scope.
		showImage(R.id.image1, obj.diamond, null);
		showImage(R.id.image2, obj.aset, "ASET");
		showImage(R.id.image3, obj.hearts, "Hearts");
		showImage(R.id.image4, obj.ideal_scope, "Ideal Scope");
		setText(sign_title, obj.title);
		// The lot number shown is the requested product id, not a field of the reply.
		setText(sign_lot_no, BGGlobals.signature_product_id);
		setText(sign_measure, obj.Measurements);
		setText(sign_price, obj.price);
		setText(sign_wireprice, obj.wire_price);
	}

	/**
	 * Loads a picture into its slot; a tap opens it enlarged under the given title. A slot whose
	 * picture the reply lacks is hidden.
	 */
	private void showImage(int id, final String url, final String title) {
		// Returns early when the current layout has no such slot.
		AFWebImage image = (AFWebImage) findViewById(id);
		if (image == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			image.setVisibility(View.GONE);
			return;
		}
		image.setSource(url);
		// The listener captures url and title, so each slot enlarges its own picture.
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, BGEnlargedImage.class);
				i.putExtra("img", url);
				if (title != null) {
					i.putExtra("title", title);
				}
				startActivity(i);
			}
		});
	}

	/** These views may be absent from one of the two layouts, hence the null check. */
	private static void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	@Override
	public void responseFailure(String failure) {
		// The check avoids a second dismiss when responseReceived has already dismissed the dialog
		// before reporting an empty reply.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
		// The alert text is the same for every failure; the failure string passed in, such as the
		// empty-reply message, is not shown.
		alt_build.setMessage("No internet connection available, please try again later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK swaps the whole layout for the empty one, so the buttons and pictures are
				// gone from then on.
				setContentView(R.layout.gallery_empty);
				TextView empty = (TextView) findViewById(R.id.emptytext);
				empty.setText("Unable To Connect Server");
			}
		});
		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");
		alert.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A Flurry session runs from onStart to onStop, logging this screen's event and a page
		// view on each start.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/DiamondsSignatureDetail");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears refetchDiamonds and moreCheck before the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BGGlobals.refetchDiamonds = false;
			BGGlobals.moreCheck = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
