/*
 * Lets the user enter a diamond price range, prefilled from the FROMPRICE and TOPRICE extras, and
 * uses the Back key to submit it. On Back, the range is reported to analytics and then validated.
 * A valid range is saved to shared preferences and to BGGlobals, then this screen finishes and
 * opens BGDiamondSortActivity with MINPRICE and MAXPRICE. An invalid range shows a toast and keeps
 * the screen open.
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
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Diamond_PriceActivity extends Activity {
	
	public EditText priceFrom;
	public EditText priceTo;
	
	/**
	 * Opened in onCreate on the PREFS_READ_WRITE file; a valid range is stored under the keys
	 * "fromd" and "tod".
	 */
	public SharedPreferences diamondCaratPreferences;
	public SharedPreferences.Editor diamondCaratEditor;
	public final static String PREFS_READ_WRITE="PREFS_READ_WRITE";
	private String minValue;
	private String maxValue;
	GoogleAnalyticsTracker tracker;
	@Override
	public void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		setTitle("Price range");
		// Style the pre-Honeycomb title bar: centered, bold text on a custom background
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
			 ((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow().getDecorView())
	                    .getChildAt(0)).getChildAt(0)).getChildAt(0)).setGravity(Gravity.CENTER);
	     	 ((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow().getDecorView())
	                    .getChildAt(0)).getChildAt(0)).getChildAt(0)).setTextSize(18);
	     	 ((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow().getDecorView())
	                    .getChildAt(0)).getChildAt(0)).getChildAt(0)).setTypeface(null, Typeface.BOLD);
		     ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow().getDecorView())
	                    .getChildAt(0)).getChildAt(0)).setPadding(0, 0, 0, 0);
		     ((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow().getDecorView())
		                    .getChildAt(0)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.title);
		  
		}
		
		setContentView(R.layout.price_diamond);
		
		
		Bundle extras		   = this.getIntent().getExtras();     
    
    	// A missing key gives null here.
    	minValue	           = extras.getString("FROMPRICE");
    	maxValue	           = extras.getString("TOPRICE");     
		
		priceFrom		= (EditText) findViewById(R.id.price_from_diamond);	
		priceTo			= (EditText) findViewById(R.id.price_to_diamond);	
		
		priceFrom.setText(minValue);
		priceTo.setText(maxValue);
		diamondCaratPreferences = getSharedPreferences(PREFS_READ_WRITE, MODE_PRIVATE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the default finish never runs. The screen closes only
		// through the finish call on valid input.
		boolean isConsume	= true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String p_from	= priceFrom.getText().toString();
			String p_to		= priceTo.getText().toString();
			
			// Only an existing tracker gets a new session here; a newly created one does not.
			if(!BGTabActivity.isTrackerSet()){
				
				tracker = BGTabActivity.createTracker();
				
			}else{
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID, this);
			}			
			
			// Custom variable slot 2 receives the raw text, for example "500 - 2000", before any
			// validation, so invalid entries are reported too.
			tracker.setCustomVar(2, "Diamond-Price", p_from+ " - "+ p_to);
			tracker.dispatch();
			
			int fromPrice	= 0;
			int toPrice		= 0;			
				
			try{
				if(!p_from.equalsIgnoreCase("")){
					 // An empty field defaults to 0.
					 fromPrice	= Integer.parseInt(p_from);                			
				}
				if(!p_to.equalsIgnoreCase("")){
					toPrice		= Integer.parseInt(p_to);                			
				}
			}catch(NumberFormatException e){
				// Non-numeric text or a value above Integer.MAX_VALUE is an invalid range.
				fromPrice	= -1;
			}
			
			
			// Accepts 0 ≤ from ≤ to ≤ 100000. For example, "500" and "2000" pass, "3000" and
			// "2000" fail, and "abc" fails because from becomes -1. An empty from with "2000"
			// gives 0 ≤ 2000 and passes this check, but the next check rejects it.
			if(fromPrice >=0 && toPrice <= 100000 && fromPrice <= toPrice){				
				
				if(!p_from.equalsIgnoreCase("") && !p_to.equalsIgnoreCase("")){
					 
					 diamondCaratEditor = diamondCaratPreferences.edit();
					 diamondCaratEditor.putString("fromd", p_from);
					 diamondCaratEditor.putString("tod", p_to);
					 diamondCaratEditor.commit();
					 // Subtitle slot 5 shows the range, for example "(500-2000)".
					 BGGlobals.diamond_sort_subTitles[5]	= "("+p_from+"-"+p_to+")"; 
					 Intent in = new Intent(this, BGDiamondSortActivity.class);
					 // PRICE is sent empty; the range itself travels in MINPRICE and MAXPRICE.
					 in.putExtra("PRICE", "");
					 in.putExtra("MINPRICE",priceFrom.getText().toString());
					 in.putExtra("MAXPRICE",priceTo.getText().toString());
						
					 BGGlobals.minPriceRange = priceFrom.getText().toString();
					 BGGlobals.maxPriceRange = priceTo.getText().toString();
						
					 // Finishing first removes this screen from the back stack, so Back from the
					 // sort screen does not return here.
					 finish();
					 startActivity(in);
				}
				else{
					 
					 Toast.makeText(this, "Please enter valid price range between 0 to 100000...", Toast.LENGTH_SHORT).show();
				}
			}else{
				 Toast.makeText(this, "Please enter valid price range between 0 to 100000...", Toast.LENGTH_SHORT).show();
			}
			
		} else {
			// All other keys get the default handling.
			isConsume		=  super.onKeyDown(keyCode, event);
		}
		
		return isConsume;	
	}

}
