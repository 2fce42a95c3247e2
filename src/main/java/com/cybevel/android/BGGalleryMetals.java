/*
 * Lets the user choose which of five metals the gallery shows, storing each choice as the string
 * "true" or "false" in shared preferences under the key from BGUtils.GalleryMetals at the same
 * index. getLayout binds the rows, check boxes and labels by index, restores the stored state and
 * wires Select All and Clear All. onCreate then counts the checked boxes into check and gives each
 * row a toggle handler. Every handler keeps check in step with the boxes, uses it to decide which
 * of the two buttons is visible, and clears BGGlobals.gallerySortCheck. Back sends the selection
 * to analytics and reopens BGGallerySortActivity.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class BGGalleryMetals extends Activity {
	
	CheckBox[] galleryMetalsCB;
	RelativeLayout[] galleryMetals;
	TextView[] galleryMetalstxt;
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	public SharedPreferences galleryMetalsPreferences;
	public SharedPreferences.Editor galMetalEditor;
	Button select, deselect;
	TextView title;
	/**
	 * check is the live number of checked boxes, kept up to date by every handler; count is only
	 * the number restored from preferences and sets the initial button.
	 */
	boolean checkFlag = true;
	int count = 0, check = 0;
	/**
	 * Labels of the checked metals, rebuilt each time Back is pressed.
	 */
	private ArrayList txt = new ArrayList();

	public void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		// Must be requested before setContentView for the custom title to take effect.
		final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.gallery_metals);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.window_title);
		}

		// Loaded before getLayout because getLayout reads the stored choices.
		galleryMetalsPreferences = getSharedPreferences(PREFS_READ_WRITE,
				MODE_PRIVATE);

		getLayout();
		// Counts only after getLayout has restored the stored state.
		for (int i = 0; i < 5; i++) {

			if (galleryMetalsCB[i].isChecked()) {
				check++;
			}

		}

		for (int i = 0; i < 5; i++) {

			// Final copy of the index so each listener keeps its own row.
			final int j = i;
			galleryMetals[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (galleryMetalsCB[j].isChecked()) {
						// The last selected metal cannot be cleared
						if (check == 1) {
							Toast.makeText(
									BGGalleryMetals.this,
									"At least one Metal type must be selected...",
									Toast.LENGTH_SHORT).show();
							select.setVisibility(View.VISIBLE);
							deselect.setVisibility(View.GONE);
						} else {
							BGGlobals.gallerySortCheck = false;
							galleryMetalsCB[j].setChecked(false);
							galMetalEditor = galleryMetalsPreferences.edit();
							galMetalEditor.putString(BGUtils.GalleryMetals[j],
									"false");
							check = check - 1;

						}
					} else {
						BGGlobals.gallerySortCheck = false;
						galleryMetalsCB[j].setChecked(true);
						galMetalEditor = galleryMetalsPreferences.edit();
						galMetalEditor.putString(BGUtils.GalleryMetals[j],
								"true");
						check = check + 1;

					}
					// In the check == 1 branch nothing new is written, so the editor is either
					// still null or holds changes that were already committed.
					if (galMetalEditor != null) {
						galMetalEditor.commit();
					}

					// Example: with four boxes checked, checking the fifth makes check 5, so Clear
					// All shows instead of Select All.
					if (check == 5) {
						select.setVisibility(View.GONE);
						deselect.setVisibility(View.VISIBLE);
					} else {
						select.setVisibility(View.VISIBLE);
						deselect.setVisibility(View.GONE);
					}
				}

			});

		}
	}

	private void getLayout() {
		galleryMetals = new RelativeLayout[5];
		galleryMetals[0] = (RelativeLayout) findViewById(R.id.Platinum_layout);
		galleryMetals[1] = (RelativeLayout) findViewById(R.id.RoseGold_layout);
		galleryMetals[2] = (RelativeLayout)findViewById(R.id.YellowGold_layout);
		galleryMetals[3] = (RelativeLayout) findViewById(R.id.WhiteGold_layout);
		galleryMetals[4] = (RelativeLayout) findViewById(R.id.Palladium_layout);
		galleryMetalsCB = new CheckBox[5];
		galleryMetalsCB[0] = (CheckBox) findViewById(R.id.Platinum_tick);
		galleryMetalsCB[1] = (CheckBox) findViewById(R.id.RoseGold_tick);
		galleryMetalsCB[2] = (CheckBox) findViewById(R.id.YellowGold_tick);
		galleryMetalsCB[3] = (CheckBox) findViewById(R.id.WhiteGold_tick);
		galleryMetalsCB[4] = (CheckBox) findViewById(R.id.Palladium_tick);
		galleryMetalstxt = new TextView[5];
		galleryMetalstxt[0] = (TextView) findViewById(R.id.Platinum_tv);
		galleryMetalstxt[1] = (TextView) findViewById(R.id.RoseGold_tv);
		galleryMetalstxt[2] = (TextView) findViewById(R.id.YellowGold_tv);
		galleryMetalstxt[3] = (TextView) findViewById(R.id.WhiteGold_tv);
		galleryMetalstxt[4] = (TextView) findViewById(R.id.Palladium_tv);
		// Loops over the key array while indexing the five-element view arrays, so the keys must
		// be at most five and in row order. A missing key reads as "value not found" and leaves
		// the box unchecked.
		for (int i = 0; i < BGUtils.GalleryMetals.length; i++) {
			String str = galleryMetalsPreferences.getString(
					BGUtils.GalleryMetals[i], "value not found");
			if (str.equals("true")) {
				galleryMetalsCB[i].setChecked(true);
				count++;
			}
		}

		title = (TextView) findViewById(R.id.title_text);
		title.setText("Metals");

		select = (Button) findViewById(R.id.select_all);
		deselect = (Button) findViewById(R.id.clear_all);

		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				galMetalEditor = galleryMetalsPreferences.edit();
				for (int i = 0; i < 5; i++) {
					galleryMetalsCB[i].setChecked(true);
					galMetalEditor.putString(BGUtils.GalleryMetals[i], "true");
				}
				check = 5;
				BGGlobals.gallerySortCheck = false;
				galMetalEditor.commit();
				select.setVisibility(View.GONE);
				deselect.setVisibility(View.VISIBLE);
			}
		});
		deselect.setOnClickListener(new OnClickListener() {
				@Override
			public void onClick(View v) {

				// Clearing keeps the first metal selected
				galMetalEditor = galleryMetalsPreferences.edit();
				galleryMetalsCB[0].setChecked(true);
				galMetalEditor.putString(BGUtils.GalleryMetals[0], "true");
				for (int i = 1; i < 5; i++) {
					galleryMetalsCB[i].setChecked(false);
					galMetalEditor.putString(BGUtils.GalleryMetals[i], "false");
				}
				check = 1;
				BGGlobals.gallerySortCheck = false;
				galMetalEditor.commit();
				select.setVisibility(View.VISIBLE);
				deselect.setVisibility(View.GONE);
			}
		});
		// Only one button is made visible here; the other keeps the visibility set in the layout.
		if (count == 5) {
			deselect.setVisibility(View.VISIBLE);
		} else {
			select.setVisibility(View.VISIBLE);
		}

	}

	protected void onStart() {

		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		FlurryAgent.logEvent("/GallerySortMetals");

		FlurryAgent.onPageView();

	}

	protected void onStop()

	{

		super.onStop();

		FlurryAgent.onEndSession(this);

	}

	/**
	 * Collects the labels and keys of the checked metals. The keys are joined with no separator,
	 * so keys "A" and "B" give "AB". The tracker is created on first use or else restarts its
	 * session, then records the joined keys in custom variable slot 1 and dispatches them. The
	 * labels travel as the list's toString, for example "[A, B]". Returns true so the default Back
	 * handling does not also run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String MetalSelected = "";
			txt.clear();
			for (int j = 0; j < 5; j++) {

				if (galleryMetalsCB[j].isChecked()) {

					txt.add(new String(galleryMetalstxt[j].getText().toString()));

					MetalSelected = MetalSelected + BGUtils.GalleryMetals[j];

				}

			}
			GoogleAnalyticsTracker tracker;
			if (!BGTabActivity.isTrackerSet()) {
				tracker = BGTabActivity.createTracker();
			} else {
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID, this);
			}

			tracker.setCustomVar(1, "Gallery-Metals", MetalSelected, 1);
			tracker.dispatch();
			Intent in = new Intent(BGGalleryMetals.this,

			BGGallerySortActivity.class);
			in.putExtra("Metal", "");
			in.putExtra("MetalArray", txt.toString());
			finish();

			startActivity(in);
			return true;

		} else {
			// Need to handle other key presses in the basic way.

			return super.onKeyDown(

			keyCode, event);

		}

	}

}
