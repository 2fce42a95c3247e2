/*
 * Lets the user type a minimum and maximum price as whole numbers, then on Back checks them, saves
 * them and opens the gallery sort screen. onCreate fills the two edit fields from the launching
 * intent. onKeyDown does the checking and the hand-off. onStart and onStop open and close a Flurry
 * session while the screen is visible.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.service.BGGlobals;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ShowDiamondPriceActivity extends Activity{

	private EditText priceFrom,priceTo;
	private String minValue,maxValue;
	private SharedPreferences.Editor galGalleryPriceEditor;
	private SharedPreferences galleryGalleryPricePreferences;

	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setTitle("Price range");

		// Before Honeycomb, restyles the title view by walking a fixed decor-view nesting of
		// LinearLayout, FrameLayout and TextView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setGravity(Gravity.CENTER);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setTextSize(18.0f);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setTypeface(null, Typeface.BOLD);
			((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(0, 0,
					0, 0);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setBackgroundResource(R.drawable.title);
		}

		setContentView(R.layout.price_diamond);

		Bundle extras = getIntent().getExtras();
		// Both keys must be present in the extras; their text is placed directly in the edit
		// fields.
		minValue = extras.getString("FROMPRICE");
		maxValue = extras.getString("TOPRICE");

		priceFrom = (EditText) findViewById(R.id.price_from_diamond);
		priceTo = (EditText) findViewById(R.id.price_to_diamond);
		priceFrom.setText(minValue);
		priceTo.setText(maxValue);

		galleryGalleryPricePreferences = getSharedPreferences(PREFS_READ_WRITE,MODE_PRIVATE);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{ 	
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GoogleAnalyticsTracker tracker;
			String value = priceFrom.getText().toString();
			String valueTo = priceTo.getText().toString();
			// Reuses the shared tracker with a new session, or creates one.
			if (!BGTabActivity.isTrackerSet()) 
			{
				tracker = BGTabActivity.createTracker();
			} 
			else 
			{
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID, this);
			}
			// Reports the raw text before validation, so rejected ranges are recorded too.
			tracker.setCustomVar(1, "Gallery-Price",value + "-" + valueTo);
			tracker.dispatch();
			int from = 0, to = 0;
			try
			{
				// Empty text leaves its bound at 0 and is rejected below. Both parses share one
				// try, so a bad To value also sets from to -1.
				if (!value.equalsIgnoreCase(""))
				{
					from = Integer.parseInt(value);
				} 
				if (!valueTo.equalsIgnoreCase(""))
				{
					to = Integer.parseInt(valueTo);
				} 
			}
			catch (NumberFormatException e)
			{
				// Text that is not a whole number in int range, e.g. "12.5", is an invalid range.
				from = -1;
			}
			// Accepts 0 <= from <= to <= 100000 with both fields filled. Example: 500 and 200 fail
			// because 500 > 200, while 0 and 100000 pass.
			if (from < 0 || to > 100000 || from > to
					|| value.equalsIgnoreCase("")
					|| valueTo.equalsIgnoreCase(""))
			{
				Toast.makeText(this, "Please enter valid price range between 0 to 100000...",Toast.LENGTH_SHORT).show();
				return true;
			}
			else
			{
				// Saves the typed text, not the parsed numbers, under fromg and tog.
				galGalleryPriceEditor = galleryGalleryPricePreferences.edit();
				galGalleryPriceEditor.putString("fromg", value);
				galGalleryPriceEditor.putString("tog",valueTo);
				galGalleryPriceEditor.commit();
				// Slot 1 of the gallery subtitles shows the range, for example (0-5000).
				BGGlobals.gallery_sort_subTitles[1] = "("+ value + "-" + valueTo + ")";
				Intent in = new Intent(this, BGGallerySortActivity.class);
				in.putExtra("PRICE", "");
				in.putExtra("MINPRICE", priceFrom.getText().toString());
				in.putExtra("MAXPRICE", priceTo.getText().toString());
				BGGlobals.minPriceRangeGLRY =priceFrom.getText().toString();
				BGGlobals.maxPriceRangeGLRY=priceTo.getText().toString();
				finish();
				startActivity(in);
				BGGlobals.gallerySortCheck = false;
			}		
		} 
		// Reached for every key other than Back and after an accepted range; a refused range
		// returns earlier.
		return super.onKeyDown(keyCode, event);
	} 
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Each time the screen becomes visible, opens a Flurry session and logs the price-sorting
		// page. onStop closes the session.
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/SortingPrice");
		FlurryAgent.onPageView();
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}
