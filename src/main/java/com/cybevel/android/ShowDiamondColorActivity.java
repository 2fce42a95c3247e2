/*
 * Lets the user pick a diamond color range from D to N with one wheel shared by two fields, then
 * on Back checks the range, saves it and opens the diamond sort screen. onCreate takes the
 * starting codes from the launching intent, binds the views in getPicker and wires the listeners.
 * The index field routes wheel changes to the From or To text. updatePicker syncs the wheel to the
 * selected field, and invertColor repaints the highlight and flags a reversed range. On Back, the
 * codes are mapped to positions in BGUtils.DiamondColor, saved to shared preferences and
 * BGGlobals, and passed in the intent to the sort screen.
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

public class ShowDiamondColorActivity extends Activity{

	/**
	 * index is 1 while the wheel edits From and 2 while it edits To. len holds the number of color
	 * codes and must be set before updatePicker first runs.
	 */
	private int index = 1,len;
	private String minValue,maxValue;
	private WheelView pickerWheel;
	private LinearLayout color_from_layout,color_to_layout;
	private TextView color_from_label,color_to_label,color_from,color_to;
	/**
	 * Eleven wheel entries; their positions, D at 0 up to N at 10, are what invertColor compares.
	 */
	private String[] colorCodes = { "D", "E", "F", "G", "H", "I", "J", "K" ,"L","M","N" };
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	public SharedPreferences diamondCaratPreferences;
	public SharedPreferences.Editor diamondCaratEditor;
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setTitle("Color range");
		// On pre-Honeycomb devices, centers, enlarges, bolds and re-backgrounds the title by
		// casting down a fixed decor-view nesting.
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
		setContentView(R.layout.color_diamond);
		Bundle extras = getIntent().getExtras();
		// Requires extras holding both keys. The values seed the two fields inside getPicker, so
		// they must be read before it runs.
		minValue = extras.getString("FROMCOLOR");
		maxValue = extras.getString("TOCOLOR");
		diamondCaratPreferences = getSharedPreferences(PREFS_READ_WRITE,MODE_PRIVATE);
		// Binds the views and fills the fields, after which len is set for updatePicker.
		getPicker();
		len = colorCodes.length;
		// Called before the changing listener is registered, so this initial wheel move leaves
		// both fields untouched.
		updatePicker();
		color_from_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping From makes it the wheel's target, moves the wheel to its code and
				// updates the highlight.
				index = 1;
				updatePicker();
				invertColor();
			}
		});
		color_to_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index = 2;
				updatePicker();
				invertColor();
			}
		});

		pickerWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView arg0, int arg1, int arg2) {
				// Copies the centered code into the field chosen by index and repaints, so a
				// reversed pair turns red immediately.
				if (index == 1) {
					color_from.setText(colorCodes[pickerWheel.getCurrentItem()]);
					invertColor();
				} else if (index == 2) {
					color_to.setText(colorCodes[pickerWheel.getCurrentItem()]);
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
		// Finds the selected field's code, ignoring case, and centers the wheel on it. Unknown
		// text leaves the wheel unchanged.
		if (index == 1) {
			String ch = color_from.getText().toString();
			for (int i = 0; i < len; i++) {
				if (colorCodes[i].equalsIgnoreCase(ch)) {
					pickerWheel.setCurrentItem(i);
				}
			}
		} else if (index == 2) {
			String ch = color_to.getText().toString();
			for (int i = 0; i < len; i++) {
				if (colorCodes[i].equalsIgnoreCase(ch)) {
					pickerWheel.setCurrentItem(i);
				}
			}
		}
	}

	/**
	 * Binds the layouts and labels, shows the intent values and backs the wheel with colorCodes,
	 * five rows at a time.
	 */
	private void getPicker() {
		color_from_layout = (LinearLayout) findViewById(R.id.color_from_layout_diamond);
		color_to_layout = (LinearLayout) findViewById(R.id.color_to_layout_diamond);
		color_from_label = (TextView) findViewById(R.id.color_from_label_diamond);
		color_to_label = (TextView) findViewById(R.id.color_to_label_diamond);
		color_from = (TextView) findViewById(R.id.color_from_diamond);
		color_to = (TextView) findViewById(R.id.color_to_diamond);
		color_from.setText(minValue);
		color_to.setText(maxValue);
		pickerWheel = (WheelView) findViewById(R.id.colorWheel);
		pickerWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,colorCodes));
		pickerWheel.setVisibleItems(5);
	}

	// Highlights the selected field and marks the other one red when the range is reversed
	private void invertColor() {
		// The From field gets the blue highlight. Defaults of 0 and len - 1 mean unknown text is
		// never flagged. Example: From H is position 4 and To E is position 1; since 4 > 1, the To
		// text turns red.
		if (index == 1) {
			color_from_layout.setBackgroundColor(Color.rgb(56, 81, 204));
			color_from_label.setTextColor(Color.WHITE);
			color_from.setTextColor(Color.WHITE);
			color_to_layout.setBackgroundColor(Color.WHITE);
			color_to_label.setTextColor(Color.BLACK);
			color_to.setTextColor(Color.rgb(56, 81, 204));
			String ch_from = color_from.getText().toString();
			String ch_to = color_to.getText().toString();
			int from = 0, to = len - 1;
			for (int i = 0; i < len; i++) {
				if (colorCodes[i].equalsIgnoreCase(ch_from)) {
					from = i;
				}
				if (colorCodes[i].equalsIgnoreCase(ch_to)) {
					to = i;
				}
			}
			if (from > to) {
				color_to.setTextColor(Color.RED);
			}
		} else {
			// Same check with To highlighted; on a reversed pair it is the From text that turns
			// red.
			color_from_layout.setBackgroundColor(Color.WHITE);
			color_from_label.setTextColor(Color.BLACK);
			color_from.setTextColor(Color.rgb(56, 81, 204));
			color_to_layout.setBackgroundColor(Color.rgb(56, 81, 204));
			color_to_label.setTextColor(Color.WHITE);
			color_to.setTextColor(Color.WHITE);
			String ch_from = color_from.getText().toString();
			String ch_to = color_to.getText().toString();
			int from = 0, to = len - 1;
			for (int i = 0; i < len; i++) {
				if (colorCodes[i].equalsIgnoreCase(ch_from)) {
					from = i;
				}
				if (colorCodes[i].equalsIgnoreCase(ch_to)) {
					to = i;
				}
			}
			if (from > to) {
				color_from.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{ 	
		String colorFrom = null,colorTo = null;
		int from = 0, to = 0,i;
		// Back confirms the choice: the range is sent to analytics first, then accepted or refused
		// with a toast.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GoogleAnalyticsTracker tracker;
			String value = color_from.getText().toString();
			String valueTo = color_to.getText().toString();
			// Uses the existing shared tracker with a fresh session, or creates a new tracker.
			if (!BGTabActivity.isTrackerSet()) 
			{
				tracker = BGTabActivity.createTracker();
			} 
			else 
			{
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID, this);
			}
			tracker.setCustomVar(2, "Diamond-Color",value + "-" + valueTo);
			tracker.trackPageView("/Color");
			tracker.dispatch();
			// Case-sensitive lookup in BGUtils.DiamondColor. A code that is not found stays at
			// position 0 and its saved string stays null.
			for(i=0;i<BGUtils.DiamondColor.length;i++)
			 {
				 if((value.equals(BGUtils.DiamondColor[i])))
				 {
					 from = i;
					 colorFrom =Integer.toString(i);
				 }
			 }
			 for(i=0;i<BGUtils.DiamondColor.length;i++)
			 {
				 if((valueTo.equals(BGUtils.DiamondColor[i])))
				 {
					 to = i;
					 colorTo = Integer.toString(i);
				 }
			 }
			// Only a From position above To is refused, so equal codes pass: From G and To G is
			// accepted. Returning true keeps the screen open.
			if (from > to) {
				
				Toast.makeText(this, "Please select a valid range...",
						Toast.LENGTH_SHORT).show();
				return true;

			} else 
			{
				// Saves the positions as strings, and commit writes them before the sort screen is
				// launched.
				diamondCaratEditor = diamondCaratPreferences.edit();
				diamondCaratEditor.putString("colorFrom", colorFrom);
				diamondCaratEditor.putString("colorTo",colorTo);
				diamondCaratEditor.commit();
				// Slot 3 of the sort screen subtitles shows the range, for example (E-H).
				BGGlobals.diamond_sort_subTitles[3] = "(" + value + "-" + valueTo + ")";
				Intent in = new Intent(this, BGDiamondSortActivity.class);
				in.putExtra("COLOR", "");
				in.putExtra("MINCOLORRANGE", color_from.getText().toString());
				in.putExtra("MAXCOLORRANGE", color_to.getText().toString());
				BGGlobals.minColorRange =color_from.getText().toString();
				BGGlobals.maxColorRange=color_to.getText().toString();
				// Finishes this screen before starting the sort screen. Returning true stops the
				// default Back handling.
				finish();
				startActivity(in);
				return true;
			}
		}
		else
		{		
			return super.onKeyDown(keyCode, event);
		}
	} 
}
