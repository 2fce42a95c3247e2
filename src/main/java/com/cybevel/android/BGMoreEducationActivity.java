/*
 * Shows the Education menu with two entries: one opens BGEducationFourActivity and the other opens
 * a cut-performance page in SPWebActivity. On creation it sets the window title, restyles it on
 * pre-Honeycomb devices, then records a page view through the tab host's shared Google Analytics
 * tracker, starting a new session when a tracker already exists.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BGMoreEducationActivity extends Activity {

	//Declare the tracker object.
	GoogleAnalyticsTracker tracker;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Education");
		// The casts assume the pre-Honeycomb decor view: a LinearLayout whose first child is a
		// FrameLayout holding the title TextView, which is centered, enlarged, bolded and given a
		// background; this styling happens before setContentView.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setGravity(Gravity.CENTER);
			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTextSize(18);
			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTypeface(null,Typeface.BOLD);
			((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(0, 0,0,0);
			
			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.title);

		}
		
		
		setContentView(R.layout.more_education_section);
		
		// With no tracker on the tab host one is created; otherwise the existing tracker gets a
		// new session before the Education page view is recorded and dispatched.
		if(!BGTabActivity.isTrackerSet())
		{
			tracker = BGTabActivity.createTracker();
		}else{
			tracker = BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID,this);

		}
		tracker.trackPageView("/Education");
		tracker.dispatch();
		LinearLayout fourCLayout = (LinearLayout) findViewById(R.id.linearlayoutthefourc);
		fourCLayout.setOnClickListener(new View.OnClickListener() {
			// on four c button click open next activity
			@Override
			public void onClick(View v) {
				
				
				Intent i = new Intent(BGMoreEducationActivity.this,BGEducationFourActivity.class);
				startActivity(i);
			}
		});

		LinearLayout cutLayout = (LinearLayout) findViewById(R.id.linearlayoutcutperformance);
		cutLayout.setOnClickListener(new View.OnClickListener() {
			// on cut performance button click open next activity
			@Override
			public void onClick(View v) {
				// The page opens in SPWebActivity with "Education" passed as its title.
				String url = "http://staging.jewelry-store.example/store/cutperformance.html"; 
				Intent i = new Intent(BGMoreEducationActivity.this, SPWebActivity.class);
				
				// The tracker field is taken again from the tab host on every tap, so the cut
				// performance page view goes to whichever tracker BGTabActivity currently holds.
				if(!BGTabActivity.isTrackerSet())
				{
					tracker = BGTabActivity.createTracker();
					tracker.trackPageView("/Education Cut Performance");
					Log.i("BG Analytics Tacking==>", "Its Tracking Education Cut Performance Activity!!!!");


				}else{
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID,BGMoreEducationActivity.this);
					
					tracker.trackPageView("/Education Cut Performance");
					tracker.dispatch();

				} 

				i.putExtra("url", url);
				i.putExtra("title", "Education");
				startActivity(i);

			}
		});
	}
}
