/*
 * Lets the user pick a diamond clarity range with one wheel shared by two fields, then on Back
 * checks the range, saves it and opens the diamond sort screen. onCreate reads the starting From
 * and To codes from the launching intent, binds the views in getPicker and registers the click and
 * wheel listeners. The field index decides which text view the wheel edits. Tapping a field sets
 * index, moves the wheel to that field's code through updatePicker and repaints through
 * invertColor. On Back, the codes become positions in BGUtils.DiamondClarity, which are stored as
 * strings in shared preferences and copied to BGGlobals and the intent before this activity
 * finishes.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ShowDiamondClarityActivity extends Activity{
	/**
	 * index selects the field the wheel edits: 1 for From, 2 for To. It starts at 1, so the wheel
	 * begins on From. len caches the code count and is set in onCreate before updatePicker first
	 * reads it.
	 */
	private int index = 1,len;
	private String minValue,maxValue;
	private WheelView pickerWheel;
	private LinearLayout clairity_from_layout,clairity_to_layout;
	private TextView clairity_from_label,clairity_to_label,clairity_from,clairity_to;
	/**
	 * Wheel entries in display order. Position in this array is what invertColor compares, from IF
	 * at 0 to SI2 at 6.
	 */
	private String[] clairityCodes = { "IF","VVS1", "VVS2", "VS1", "VS2", "SI1","SI2"};
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	public SharedPreferences diamondCaratPreferences;
	public SharedPreferences.Editor diamondCaratEditor;
	
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setTitle("Clarity range");
		// Before Honeycomb, restyles the window title by walking the decor view as LinearLayout,
		// then FrameLayout, then the title TextView. The casts assume exactly that nesting.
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
		setContentView(R.layout.clairity_diamond);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with both keys. These strings become the initial
		// field text in getPicker, so they are read before it runs.
		minValue = extras.getString("FROMCLARITY");
		maxValue = extras.getString("TOCLARITY");
		diamondCaratPreferences = getSharedPreferences(PREFS_READ_WRITE,MODE_PRIVATE);
		// Binds the views and fills both fields before len is set and updatePicker positions the
		// wheel on the From code.
		getPicker();
		len = clairityCodes.length;
		// Runs before the wheel listener is added below, so setting the wheel here does not write
		// back into either field.
		updatePicker();
		clairity_from_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches the wheel to the From field, moves it to that field's current code and
				// repaints the highlight.
				index = 1;
				updatePicker();
				invertColor();
			}
		});
		clairity_to_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index = 2;
				updatePicker();
				invertColor();
			}
		});

		pickerWheel
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView arg0, int arg1, int arg2) {
						// Writes the newly centered code into whichever field index selects, then
						// repaints so a reversed range turns red at once.
						if (index == 1) {
							clairity_from.setText(clairityCodes[pickerWheel
									.getCurrentItem()]);
							invertColor();
						} else if (index == 2) {
							clairity_to.setText(clairityCodes[pickerWheel
									.getCurrentItem()]);
							invertColor();
						}
					}
				});
	}

	/**
	 * 
	 * Used to update picker based on current values in list above
	 * 
	 */
	private void updatePicker() {
		// Moves the wheel to the code in the selected field, matched without regard to case. If
		// nothing matches, the wheel stays where it is.
		if (index == 1) {
			String ch = clairity_from.getText().toString();
			for (int i = 0; i < len; i++) {
				if (clairityCodes[i].equalsIgnoreCase(ch)) {
					pickerWheel.setCurrentItem(i);
				}
			}
		} else if (index == 2) {
			String ch = clairity_to.getText().toString();
			for (int i = 0; i < len; i++) {
				if (clairityCodes[i].equalsIgnoreCase(ch)) {
					pickerWheel.setCurrentItem(i);
				}
			}
		}
	}

	/**
	 * Looks up the views, shows the intent values in the two fields and fills the wheel from
	 * clairityCodes with five rows visible.
	 */
	private void getPicker() {
		clairity_from_layout = (LinearLayout) findViewById(R.id.clairity_from_layout_diamond);
		clairity_to_layout = (LinearLayout) findViewById(R.id.clairity_to_layout_diamond);
		clairity_from_label = (TextView) findViewById(R.id.clairity_from_label_diamond);
		clairity_to_label = (TextView) findViewById(R.id.clairity_to_label_diamond);
		clairity_from = (TextView) findViewById(R.id.clairity_from_diamond);
		clairity_to = (TextView) findViewById(R.id.clairity_to_diamond);
		clairity_from.setText(minValue);
		clairity_to.setText(maxValue);
		pickerWheel = (WheelView) findViewById(R.id.clarityWheel);
		pickerWheel
				.setViewAdapter(new ArrayWheelAdapter<String>(this, clairityCodes));
		pickerWheel.setVisibleItems(5);
	}

	// Highlights the selected field and marks the other one red when the range is reversed
	private void invertColor() {
		// A blue background marks the selected field. Positions default to 0 and len - 1, so text
		// not found in clairityCodes never counts as reversed. Example: From VS2 is position 4 and
		// To VVS1 is position 1; since 4 > 1, the unselected To text turns red.
		if (index == 1) {
			clairity_from_layout.setBackgroundColor(Color.rgb(56, 81, 204));
			clairity_from_label.setTextColor(Color.WHITE);
			clairity_from.setTextColor(Color.WHITE);
			clairity_to_layout.setBackgroundColor(Color.WHITE);
			clairity_to_label.setTextColor(Color.BLACK);
			clairity_to.setTextColor(Color.rgb(56, 81, 204));
			String ch_from = clairity_from.getText().toString();
			String ch_to = clairity_to.getText().toString();
			int from = 0, to = len - 1;
			for (int i = 0; i < len; i++) {
				if (clairityCodes[i].equalsIgnoreCase(ch_from)) {
					from = i;
				}
				if (clairityCodes[i].equalsIgnoreCase(ch_to)) {
					to = i;
				}
			}
			if (from > to) {
				clairity_to.setTextColor(Color.RED);
			}
		} else {
			// Mirror case for index 2: To is highlighted, and the From text turns red when the
			// range is reversed.
			clairity_from_layout.setBackgroundColor(Color.WHITE);
			clairity_from_label.setTextColor(Color.BLACK);
			clairity_from.setTextColor(Color.rgb(56, 81, 204));
			clairity_to_layout.setBackgroundColor(Color.rgb(56, 81, 204));
			clairity_to_label.setTextColor(Color.WHITE);
			clairity_to.setTextColor(Color.WHITE);
			String ch_from = clairity_from.getText().toString();
			String ch_to = clairity_to.getText().toString();
			int from = 0, to = len - 1;
			for (int i = 0; i < len; i++) {
				if (clairityCodes[i].equalsIgnoreCase(ch_from)) {
					from = i;
				}
				if (clairityCodes[i].equalsIgnoreCase(ch_to)) {
					to = i;
				}
			}
			if (from > to) {
				clairity_from.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 	
		String clarityFrom = null,clarityTo = null;
		int from = 0, to = 0,i;
		// Back is the only way to confirm. It reports the range to analytics, then either accepts
		// the range or keeps the screen open with a toast.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{		
			String value = clairity_from.getText().toString();
			String valueTo = clairity_to.getText().toString();
			// Reuses the shared tracker when one exists and starts a new session on it, or else
			// creates one.
			if (!BGTabActivity.isTrackerSet()) 
			{
				tracker = BGTabActivity.createTracker();
			} 
			else 
			{
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID, this);
			}
			tracker.setCustomVar(2, "Diamond-Clarity", value + "-"+ valueTo);
			tracker.trackPageView("/Clarity");
			tracker.dispatch();
			// Positions here come from BGUtils.DiamondClarity using case-sensitive equals. A code
			// with no match leaves its position at 0 and its stored string null.
			for(i=0;i<BGUtils.DiamondClarity.length;i++)
			 {
				 if((value.equals(BGUtils.DiamondClarity[i])))
				 {
					 from = i;
					 clarityFrom =Integer.toString(i);
				 }
			 }
			 for(i=0;i<BGUtils.DiamondClarity.length;i++)
			 {
				 if((valueTo.equals(BGUtils.DiamondClarity[i])))
				 {
					 to = i;
					 clarityTo = Integer.toString(i);
				 }
			 }
			// Accepts only from strictly less than to, so equal codes are rejected too: From at 2
			// and To at 2 shows the toast. When neither code matches, both positions are 0 and the
			// range is rejected.
			if (from <= to && from != to) {
				
				// Stores positions, not codes, as strings. commit writes synchronously before the
				// sort screen starts.
				diamondCaratEditor = diamondCaratPreferences.edit();
				diamondCaratEditor.putString("clarityFrom", clarityFrom);
				diamondCaratEditor.putString("clarityTo", clarityTo);
				diamondCaratEditor.commit();
				
				// Slot 4 of the sort screen subtitles shows the chosen codes, for example
				// (VS1-SI2).
				BGGlobals.diamond_sort_subTitles[4] = "(" + value + "-" + valueTo + ")";
				Intent in = new Intent(this, BGDiamondSortActivity.class);
				in.putExtra("CLARITY", "");
				in.putExtra("MINCLARITYRANGE", clairity_from.getText().toString());
				in.putExtra("MAXCLARITYRANGE", clairity_to.getText().toString());
				BGGlobals.minClarityRange =clairity_from.getText().toString();
				BGGlobals.maxClarityRange=clairity_to.getText().toString();
				// Finishes this screen, then starts the sort screen. Returning true consumes Back,
				// so the default handling does not run.
				finish();
				startActivity(in);
				return true;

			} else {
				// Returning true keeps the user here to correct the range.
				Toast.makeText(this, "Please select a valid range...",
						Toast.LENGTH_SHORT).show();
				return true;
			}
	    } 	
		
		else
		{		
			return super.onKeyDown(keyCode, event);
		}
	} 
}
