/*
 * Lists the store's specials in a table, one inflated row per item, each with an image, text
 * fields and a Buy button. getItem starts an asynchronous request and opens a progress dialog. The
 * task then calls responseReceived or responseFailure, and each of these dismisses that dialog.
 * The refresh menu clears the table and calls getItem again. Shared BGGlobals flags are changed on
 * create, resume and back press, and page views are logged to Google Analytics and Flurry.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cybevel.responseVO.BGSpecialResponse;
import com.cybevel.responseVO.BGSpecialResponseBody;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.HttpAsyncTask;
import com.cybevel.service.HttpResponseDelegate;
import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.RequestVO;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * This activity is used to show specials images based on images and description
 * 
 * 
 */
public class BGNewSpecialActivity extends Activity implements
		HttpResponseDelegate {

	View singleRow;
	TableRow tblRow;
	String buyUrl;
	ProgressDialog mProgressDialog;
	/**
	 * Holds the specials from the latest response. An empty array means no rows.
	 */
	BGSpecialResponseBody[] list;
	TableLayout tbllayout;
	GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reuses the shared tracker when one exists and opens a new session on it. Otherwise it
		// creates the tracker.
		if (!BGTabActivity.isTrackerSet()) {
			tracker = BGTabActivity.createTracker();
		} else {
			tracker = BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID, this);
		}
		tracker.trackPageView("/Specials");
		tracker.dispatch();
		setContentView(R.layout.new_special_layout);
		// Both sort flags stay false while this screen is active. A back press sets them to true
		// again.
		BGGlobals.gallerySortCheck = false;
		BGGlobals.diamondSortCheck = false;
		tbllayout = (TableLayout) findViewById(R.id.tblLayout);
		getItem();

	}

	private void getItem() {

		HttpAsyncTask serviceAsyncTask = new HttpAsyncTask();
		RequestVO rVo = new RequestVO();
		rVo.delegate = this;
		rVo.context = this;
		rVo.responseClass = BGSpecialResponse.class;
		rVo.url = BGServiceUrls.getInstance().BGD_SPECIALS;
		serviceAsyncTask.execute(rVo);
		// The dialog is created right after execute. Because the delegate methods dismiss
		// mProgressDialog, the field must hold this dialog by the time a response arrives.
		mProgressDialog = BGGlobals.createProgressDialog(this, "Working",
				"Loading...");

	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menu.clear();
		menuInflater.inflate(R.menu.refresh_menu, menu);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	/* selecting particular item of menu when click on item of menu */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:

			// Clearing the rows first keeps a refresh from adding a second copy of every special.
			tbllayout.removeAllViews();
			getItem();

			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}

	/**
	 * Builds one table row per special; a reply without Specials builds none. The cast needs the
	 * task to return a BGSpecialResponse, which rVo.responseClass asks for.
	 */
	public void responseReceived(BaseVO result) {

		BGSpecialResponse response = (BGSpecialResponse) result;
		list = response.Specials != null ? response.Specials
				: new BGSpecialResponseBody[0];
		LayoutInflater vi = LayoutInflater.from(this);
		// After a failed load and its alert, the empty layout is shown; the table comes back here.
		if (findViewById(R.id.tblLayout) == null) {
			setContentView(R.layout.new_special_layout);
			tbllayout = (TableLayout) findViewById(R.id.tblLayout);
		}

		for (int i = 0; i < list.length; i++) {
			tblRow = new TableRow(this);

			singleRow = vi.inflate(R.layout.tbllayout_special_section_row_layout,
					null);

			ImageView iv = (ImageView) singleRow
					.findViewById(R.id.imageView_specail);
			// If no bitmap is found, the row keeps whatever image the layout defines.
			Bitmap bitimage = ImageUtility.getBitmapFile(list[i].image_url);
			if (bitimage != null) {
				iv.setImageBitmap(bitimage);
			}
			// On screens narrower than 400, the image is fixed at 55 by 55.
			if (BGGlobals.screen_width < 400) {
				iv.getLayoutParams().width = 55;
				iv.getLayoutParams().height = 55;
			}
			TextView tvn = (TextView) singleRow.findViewById(R.id.textView_name);
			if (tvn != null)
				tvn.setText(list[i].product_name);

			TextView tvd = (TextView) singleRow.findViewById(R.id.textView_desc);
			if (tvd != null)
				tvd.setText(list[i].description);

			TextView tvp = (TextView) singleRow.findViewById(R.id.textView_price);
			if (tvp != null)
				tvp.setText(list[i].price);

			// Adds campaign tracking to the product link. A product_url P with id 7 becomes
			// P?utm_source=android&utm_medium=application&utm_content=7&utm_campaign=BuyNow.
			buyUrl = list[i].product_url;
			buyUrl = buyUrl
					+ "?utm_source=android&utm_medium=application&utm_content="
					+ list[i].id + "&utm_campaign=BuyNow";
			Button b = (Button) singleRow.findViewById(R.id.buttonbuy);
			// buyUrl is overwritten on every pass of the loop, so each button keeps its own URL in
			// its tag, and the click handler reads it back from the clicked view.
			b.setTag(buyUrl);
			b.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					FlurryAgent.logEvent("/SpecialsBuyNow");
					String url = (String) v.getTag();
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(browserIntent);

				}
			});

			tblRow.addView(singleRow);
			tbllayout.addView(tblRow);

		}

		// This dismisses the dialog opened by getItem, including when the list is empty.
		mProgressDialog.dismiss();

	}

	public void responseFailure(String failureMessage) {
		mProgressDialog.dismiss();
		// Show an AlertDialog!
		AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
		alt_build
				.setMessage(
						"No internet connection available, please try again later.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Replaces the table with the empty layout. responseReceived puts the
						// table back when a later load succeeds.
						setContentView(R.layout.gallery_empty);
						TextView txt = (TextView) findViewById(R.id.emptytext);
						txt.setText("Unable To Connect Server");

					}

				});

		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");

		alert.show();

	}

	/**
	 * On back, resets the shared gallery and diamond counters to 1 and sets the listed flags
	 * before the default back handling runs. Other keys go straight to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			BGGlobals.gallerySortCheck = true;
			BGGlobals.diamondSortCheck = true;
			BGGlobals.galleryCounter = 1;
			BGGlobals.diamondCounter = 1;
			BGGlobals.checkGalleryFlag = true;
			BGGlobals.moreCheck = true;
			BGGlobals.sleepCheck = true;
			BGGlobals.sleepCheckDiamond = true;
			BGGlobals.loadgalleryCheck=true;
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);

	}

	protected void onResume() {
		super.onResume();
		// Sets the tab host's title each time this screen comes to the front.
		BGTabActivity.getInstance().setTitle("Specials");
		BGGlobals.sleepCheck = true;
		BGGlobals.sleepCheckDiamond = true;

	}
	
	@Override
     protected void onStart() {
       super.onStart();
       // Each Flurry session opened here is closed in onStop, so starts and stops stay paired
       // across the activity's visible lifetime.
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
       FlurryAgent.logEvent("/Specials");
       FlurryAgent.onPageView();
		
     }
     @Override
     protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
     }
}
