/*
 * Lets the user pick a diamond carat range with scroll wheels and hands the range to the diamond
 * sort screen when Back is pressed. Each bound is held as text in "DD.dd" form, with two integer
 * digits, a dot and two decimals, in one of two TextViews. One wheel sets the whole carats from 0
 * to 20, a second sets the hundredths, and a third only shows the dot. The index field picks which
 * bound the wheels edit. Each wheel change rewrites that bound's text, and updatePicker parses the
 * text back to put the wheels in place. On Back, a valid range is saved to shared preferences and
 * to BGGlobals before the sort activity starts.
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
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ShowDiamondCaratActivity extends Activity{

	private LinearLayout carat_from_layout;
	private LinearLayout carat_to_layout;
	private TextView carat_from_label;
	private TextView carat_to_label;
	private TextView carat_from;
	private TextView carat_to;
	private WheelView pickerWheel;
	private WheelView dec_pickerWheel;
	private WheelView dotWheel;
	private String minValue;
	private String maxValue;
	/**
	 * 1 means the wheels edit the "from" bound and 2 means the "to" bound; it starts at 1, so the
	 * wheels first edit "from".
	 */
	private int index = 1;
	/**
	 * Single entry for the middle wheel, which only shows the decimal point between the two number
	 * wheels.
	 */
	private String[] dotCodes = new String[] {"."};
	//************************* SHARED PREFERENCES *************************//
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	/**
	 * Opened in onCreate and written only when Back is pressed with a valid range.
	 */
	public SharedPreferences diamondCaratPreferences;
	public SharedPreferences.Editor diamondCaratEditor;
	//**********************************************************************//
    
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setTitle("Carat Range");
		
		// Before Honeycomb the default title is a TextView reached through the decor view as child
		// 0 of a FrameLayout, which is child 0 of a LinearLayout; these casts depend on that
		// layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		 	((TextView)((FrameLayout)((LinearLayout)((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		 	((TextView)((FrameLayout)((LinearLayout)((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTextSize(18);
		 	((TextView)((FrameLayout)((LinearLayout)((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTypeface(null, Typeface.BOLD);
		 	((FrameLayout)((LinearLayout)((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(0, 0, 0, 0);
	        ((TextView)((FrameLayout)((LinearLayout)((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.title);
		}
					
		this.setContentView(R.layout.carat_diamond);
		
		//get passed in carat range
		Bundle extras = getIntent().getExtras();
		// Both extras must be in "DD.dd" form, such as "00.50", because every later substring call
		// reads fixed positions 0-2 and 3-5.
		minValue = extras.getString("FROMCARAT");
		maxValue = extras.getString("TOCARAT");
		
		diamondCaratPreferences = this.getSharedPreferences(PREFS_READ_WRITE,MODE_PRIVATE);
		
		//set up wheel
		getPicker();
		//update picker
		updatePicker();
		
		//select which value the wheels edit and highlight it
		carat_from_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index must be set before updatePicker, which loads the wheels from the bound
				// that index selects, and before invertColor, which picks the highlighted field
				// from it.
				index = 1;
				updatePicker();
				invertColor();
			}
		});
		
		carat_to_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 2;
				updatePicker();
				invertColor();
			}
		});
	
		// Rewrites the whole-carat part of the selected bound and keeps its two decimal digits,
		// clamped to what the decimal wheel allows at the ends of the range.
		pickerWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(index == 1){				
					// Characters 3 and 4 are the two decimal digits, such as "10" in "03.10".
					String substring = carat_from.getText().toString().substring(3, 5);
					
					//min
					if(pickerWheel.getCurrentItem() == 0){
						//carat is 0
						if(Integer.parseInt(substring) < 23){
							// At 0 carats the decimal wheel starts at 23, so "03.10" moved to 0
							// becomes "00.23".
							substring = "23";
						}
					}else if(pickerWheel.getCurrentItem() == 20){//max
						// At 20 carats the decimal wheel stops at 56, so "05.80" moved to 20
						// becomes "20.56".
						if(Integer.parseInt(substring) > 56){
							substring = "56";
						}
					}
					
					// Pads to two integer digits, so item 3 gives "03.xx" and keeps the fixed
					// substring positions valid.
					if(pickerWheel.getCurrentItem() < 10){
						carat_from.setText("0" + pickerWheel.getCurrentItem() + "." + substring);
					}else{
						carat_from.setText(pickerWheel.getCurrentItem() + "." + substring);
					}
					
					invertColor();
					// Called after the text changes so the decimal wheel gets the adapter range
					// for the new integer value and a position read from the clamped text.
					updatePicker();
				}else if(index == 2){
					String substring = carat_to.getText().toString().substring(3, 5);
					
					//min
					if(pickerWheel.getCurrentItem() == 0){
						//carat is 0
						if(Integer.parseInt(substring) < 23){
							substring = "23";
						}
					}else if(pickerWheel.getCurrentItem() == 20){//max
						if(Integer.parseInt(substring) > 56){
							substring = "56";
						}
					}
					
					if(pickerWheel.getCurrentItem() < 10){
						carat_to.setText("0" + pickerWheel.getCurrentItem() + "." + substring);
					}else{
						carat_to.setText(pickerWheel.getCurrentItem() + "." + substring);
					}
					
					invertColor();
					updatePicker();
				}
			}
		});		
		
		dec_pickerWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// When the integer wheel is at 0 the decimal adapter starts at 23, so item 5
				// stands for .28.
				int txtValue = 0;
				
				if(pickerWheel.getCurrentItem() == 0){
					txtValue = dec_pickerWheel.getCurrentItem() + 23;
				}else{
					txtValue = dec_pickerWheel.getCurrentItem();
				}
				
				
				if(index == 1){
					// Keeps the two integer digits and replaces only the decimals, so "01.50" with
					// txtValue 7 becomes "01.07".
					String substring = carat_from.getText().toString().substring(0, 2);
					if(txtValue < 10){//single digit
						carat_from.setText(substring + "." + "0" + txtValue);
					}else{//double digit
						carat_from.setText(substring + "." + txtValue);
					}
					invertColor();
				}else if(index == 2){
					String substring = carat_to.getText().toString().substring(0, 2);
					if(txtValue < 10){//single digit
						carat_to.setText(substring + "." + "0" + txtValue);
					}else{//double digit
						carat_to.setText(substring + "." + txtValue);
					}
					invertColor();
				}
			}
		});
		
	}

	/**
	 * Highlights the field being edited and colours the other bound red when from is greater than
	 * to. Both texts must parse as floats.
	 */
	private void invertColor() {
		if(index == 1){
			carat_from_layout.setBackgroundColor(0xFF3851CC);
			carat_from_label.setTextColor(Color.WHITE);
			carat_from.setTextColor(Color.WHITE);
			carat_to_layout.setBackgroundColor(Color.WHITE);
			carat_to_label.setTextColor(Color.BLACK);
			carat_to.setTextColor(0xFF3851CC);
			//in case the to is less than from
			float from = Float.parseFloat(carat_from.getText().toString());
			float to = Float.parseFloat(carat_to.getText().toString());
			if(from > to){
				carat_to.setTextColor(Color.RED);
			}
		}else{
			carat_from_layout.setBackgroundColor(Color.WHITE);
			carat_from_label.setTextColor(Color.BLACK);
			carat_from.setTextColor(0xFF3851CC);
			carat_to_layout.setBackgroundColor(0xFF3851CC);
			carat_to_label.setTextColor(Color.WHITE);
			carat_to.setTextColor(Color.WHITE);
			//in case the from is greater than to
			float from = Float.parseFloat(carat_from.getText().toString());
			float to = Float.parseFloat(carat_to.getText().toString());
			if(from > to){
				carat_from.setTextColor(Color.RED);
			}
		}
	}

	/**
	 * Binds the views, shows the passed-in range, and sets up the adapters for the integer and dot
	 * wheels. It must run before updatePicker, which reads these fields.
	 */
	private void getPicker() {
		
		carat_from_layout = (LinearLayout)findViewById(R.id.carat_from_layout_diamond);
		carat_to_layout = (LinearLayout)findViewById(R.id.carat_to_layout_diamond);
		
		carat_from_label = (TextView)findViewById(R.id.carat_from_label_diamond);
		carat_to_label = (TextView)findViewById(R.id.carat_to_label_diamond);
		
		carat_from = (TextView)findViewById(R.id.carat_from_diamond);
		carat_to = (TextView)findViewById(R.id.carat_to_diamond);
		carat_from.setText(minValue);
		carat_to.setText(maxValue);
		
		pickerWheel = (WheelView)findViewById(R.id.caratWheel);
		// Integer wheel items 0 to 20 map one-to-one onto whole carats.
		pickerWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 20));
		pickerWheel.setVisibleItems(5);
		
		dec_pickerWheel = (WheelView)findViewById(R.id.deccaratWheel);
		dec_pickerWheel.setVisibleItems(5);
		
		dotWheel = (WheelView)findViewById(R.id.dotWheel);
		dotWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, dotCodes));
		dotWheel.setVisibleItems(5);
		
	}

	private void updatePicker() {
		
		// The decimal range is chosen from the integer wheel position at the time of this call,
		// before the code below moves it.
		if(pickerWheel.getCurrentItem() == 0){//Min
			dec_pickerWheel.setViewAdapter(new NumericWheelAdapter(this, 23, 99));
		}else if(pickerWheel.getCurrentItem() == 20){//Max
			dec_pickerWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 56));
		}else{
			dec_pickerWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 99));
		}
		
		// Only the bound selected by index is parsed into the wheel positions.
		if(index == 1){
			//get mInt
			int mInt;
			// A leading zero is dropped before parsing, so "07.25" gives mInt 7.
			if(carat_from.getText().toString().substring(0, 1).equals("0")){
				mInt = Integer.parseInt(carat_from.getText().toString().substring(1, 2));
			}else{
				mInt = Integer.parseInt(carat_from.getText().toString().substring(0, 2));
			}
			// Only values 0 to 20 move the wheel; anything outside that range leaves the integer
			// wheel where it was.
			for(int i=0; i<=20;i++){
				if(mInt == i){
					pickerWheel.setCurrentItem(i);
				}
			}
			
			//get mFloat
			int mFloat;
			if(carat_from.getText().toString().substring(3, 4).equals("0")){
				mFloat = Integer.parseInt(carat_from.getText().toString().substring(4, 5));
			}else{
				mFloat = Integer.parseInt(carat_from.getText().toString().substring(3, 5));
			}
			for(int i=0;i<=99;i++){
				 if(mFloat == i){
					 // At 0 carats the item is the decimal minus 23, so .40 goes to item 17, and a
					 // decimal below 23 goes to item 0.
					 if(pickerWheel.getCurrentItem() == 0){
						 if(i < 23){
							 dec_pickerWheel.setCurrentItem(0);
						 }else{
							 dec_pickerWheel.setCurrentItem(i - 23); 
						 }
					 }else{
						 dec_pickerWheel.setCurrentItem(i); 
					 }
				 }
			}
		}else if(index == 2){
			//get mInt
			int mInt;
			if(carat_to.getText().toString().substring(0, 1).equals("0")){
				mInt = Integer.parseInt(carat_to.getText().toString().substring(1, 2));
			}else{
				mInt = Integer.parseInt(carat_to.getText().toString().substring(0, 2));
			}
			for(int i=0; i<=20;i++){
				if(mInt == i){
					pickerWheel.setCurrentItem(i);
				}
			}
			
			//get mFloat
			int mFloat;
			if(carat_to.getText().toString().substring(3, 4).equals("0")){
				mFloat = Integer.parseInt(carat_to.getText().toString().substring(4, 5));
			}else{
				mFloat = Integer.parseInt(carat_to.getText().toString().substring(3, 5));
			}
			for(int i=0;i<=99;i++){
				 if(mFloat == i){
					 if(pickerWheel.getCurrentItem() == 0){
						 if(i < 23){
							 dec_pickerWheel.setCurrentItem(0);
						 }else{
							 dec_pickerWheel.setCurrentItem(i - 23); 
						 }
					 }else{
						 dec_pickerWheel.setCurrentItem(i); 
					 }
				 }
			}
		}
		
	}

	/**
	 * Intercepts Back to check and submit the range; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
		
			// Both bounds are compared as floats, so "00.50" and "01.00" give 0.5 and 1.0.
			float from = Float.parseFloat(carat_from.getText().toString());
			float to = Float.parseFloat(carat_to.getText().toString());
			
			//set up analytics support
			GoogleAnalyticsTracker tracker;
			// Reuses the shared tracker and starts a new session for it, or creates one the first
			// time.
			if(BGTabActivity.isTrackerSet() == false){
				tracker = BGTabActivity.createTracker();
			}else{
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID,this);
			}
			
			// Reports the chosen range, such as "0.5-1.0", in custom variable slot 2 with a
			// "/Carat" page view.
			tracker.setCustomVar(2, "Diamond-Carat", from + "-" + to);
			tracker.trackPageView("/Carat");
			tracker.dispatch();
			
			// An empty range (from equal to to) or a reversed one is rejected, and the user stays
			// on this screen.
			if(from > to || from == to){
				Toast.makeText(this, "Please select a valid range...", Toast.LENGTH_SHORT).show();
			}else{
				
				//save the selected range in shared preferences
				String stringValue1 = carat_from.getText().toString();
				String stringValue2 = carat_to.getText().toString();
				
				diamondCaratEditor = diamondCaratPreferences.edit();
				
				// "from" is stored in float form, so "00.50" is saved as "0.5", while "to" is
				// stored as the raw text, such as "01.00".
				diamondCaratEditor.putString("caratFrom", Float.toString(Float.parseFloat(stringValue1)));
				diamondCaratEditor.putString("caratTo", stringValue2);
				diamondCaratEditor.commit();
				
				BGGlobals.diamondSortCheck = false;
				
				// Slot 2 of the sort screen subtitles gets the range, for example "(0.5-1.0)".
				BGGlobals.diamond_sort_subTitles[2] = "(" + Float.toString(from) + "-" + Float.toString(to) + ")";//set carat sub title
				Intent in = new Intent(this, BGDiamondSortActivity.class);
				in.putExtra("CARAT", "");
				in.putExtra("MINCARATRANGE", carat_from.getText().toString());
				in.putExtra("MAXCARATRANGE", carat_to.getText().toString());
				BGGlobals.maxCaratRange = carat_to.getText().toString();
				BGGlobals.minCaratRange = carat_from.getText().toString();
				// This screen closes before the sort activity starts, so Back from the sort screen
				// does not return here.
				finish();
				startActivity(in);
			}
			
			// True consumes Back in both branches, so an invalid range keeps the activity open.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
