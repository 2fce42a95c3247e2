/*
 * Shows the More screen and sends each of its four rows (FAQ, education, blog, contact) to another
 * screen, logging each tap as a Flurry event. Creation records a page view through the tab host's
 * shared Google Analytics tracker, starting a new session on it when one already exists. Two
 * shared sort flags in BGGlobals are cleared while this screen is created, and the back key sets
 * them and a group of other shared flags and counters back. A Flurry session is opened in onStart
 * and closed in onStop.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cybevel.service.BGGlobals;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BGMoreActivity extends Activity {

	/**
	 * Tracker taken from BGTabActivity; assigned in onCreate and assigned again on every FAQ tap.
	 */
	GoogleAnalyticsTracker tracker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_section);
		
		// With no tracker on the tab host, createTracker makes one; otherwise the existing one is
		// reused and a new session is started on it before the page view is recorded and
		// dispatched.
		if(!BGTabActivity.isTrackerSet())
		{
			tracker = BGTabActivity.createTracker();

		}else{
			tracker = BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID,this);
		}
		tracker.trackPageView("/More");
		tracker.dispatch();
		
		LinearLayout faqLayout = (LinearLayout) findViewById(R.id.linearlayoutfaq);
		// Both sort flags are cleared here and set to true again by the back key in onKeyDown.
		BGGlobals.gallerySortCheck= false;
		BGGlobals.diamondSortCheck = false;
		faqLayout.setOnClickListener(new View.OnClickListener() {
			// on faq button click perform below function
			@Override
			public void onClick(View v) {
				
				FlurryAgent.logEvent("/MoreFAQ");

				// The FAQ page opens in SPWebActivity, which gets the address and title through
				// the "url" and "title" extras set below.
				String url = "http://www.jewelry-store.example/services/faq.html"; 
				Intent i = new Intent(BGMoreActivity.this, SPWebActivity.class);
				
				if(!BGTabActivity.isTrackerSet())
				{
					tracker = BGTabActivity.createTracker();
					tracker.trackPageView("/FAQ");
					Log.i("BG Analytics Tacking==>", "Its Tracking FAQ Activity!!!!");


				}else{
					tracker = BGTabActivity.getTracker();
					// A new session is started on the shared tracker before the FAQ page view is
					// recorded, as onCreate does for the More page.
					tracker.startNewSession(BGGlobals.WEB_ID,BGMoreActivity.this);
					
					tracker.trackPageView("/FAQ");
					tracker.dispatch();

				} 

				i.putExtra("url", url);
				i.putExtra("title", "FAQ");
				startActivity(i);
				
			}
		});

		LinearLayout eduLayout = (LinearLayout) findViewById(R.id.linearlayouteducation);
		eduLayout.setOnClickListener(new View.OnClickListener() {
			// on education button click perform below function
			@Override
			public void onClick(View v) {
				
				FlurryAgent.logEvent("/MoreEducation");

				Intent i = new Intent(BGMoreActivity.this, BGMoreEducationActivity.class);
				startActivity(i);
			}
		});

		LinearLayout blogLayout = (LinearLayout) findViewById(R.id.linearlayoutblog);
		blogLayout.setOnClickListener(new View.OnClickListener() {
			// on blog button click perform below function
			@Override
			public void onClick(View v) {
				
				FlurryAgent.logEvent("/MoreBlog");

				Intent i = new Intent(BGMoreActivity.this, BGMoreBlogActivity.class);
				startActivity(i);
			}
		});

		LinearLayout contactLayout = (LinearLayout) findViewById(R.id.linearlayoutcontact);
		contactLayout.setOnClickListener(new View.OnClickListener() {
			// on contact button click perform below function
			@Override
			public void onClick(View v) {
				
				FlurryAgent.logEvent("/MoreContact");

				Intent i = new Intent(BGMoreActivity.this, BGMoreContactSection.class);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key resets shared state: both sort flags and the more, gallery, sleep and load
		// flags go to true and both counters go back to 1; the key is still passed to the
		// superclass so normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BGGlobals.gallerySortCheck= true;
			BGGlobals.diamondSortCheck = true;
			BGGlobals.galleryCounter = 1;
			BGGlobals.diamondCounter = 1;
			BGGlobals.checkGalleryFlag = true;
			BGGlobals.moreCheck = true;
			BGGlobals.sleepCheck = true;
			BGGlobals.sleepCheckDiamond = true;
			BGGlobals.loadgalleryCheck = true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title is set on the BGTabActivity instance from getInstance, not on this activity,
		// and this runs on every resume rather than only on creation.
		BGTabActivity.getInstance().setTitle("More");
		BGGlobals.sleepCheck = true ;
		BGGlobals.sleepCheckDiamond = true ;
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Every start opens a Flurry session and logs the More event and a page view; onStop ends
		// the session, so each visible period is bracketed by one session.
		FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY" );
		FlurryAgent.logEvent("/More");
		FlurryAgent.onPageView();
 	} 
	
	@Override
	protected void onStop()
	{
	
	   super.onStop();
	   FlurryAgent.onEndSession(this);

	}


}
