/*
 * Hosts the app's five-tab main screen and handles launches that come from a push notification.
 * onCreate reads the push extras and, when a tracking id is present, starts an asynchronous
 * campaign lookup that reports back to responseReceived or responseFailure. It then builds the
 * tabs, picks the starting tab from pushType, and requests the campaign tracking URL. The activity
 * instance and the analytics tracker are kept in static fields, and other screens reach them
 * through getInstance and the tracker accessors.
 */
package com.cybevel.android;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybevel.responseVO.CampaignResponse;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.HttpAsyncTask;
import com.cybevel.service.HttpResponseDelegate;
import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.RequestVO;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BGTabActivity extends TabActivity implements HttpResponseDelegate{
	/**
	 * Set in onCreate and null before then; other screens use getInstance to switch tabs or quit.
	 */
	private static BGTabActivity _instance;	
	/**
	 * Static so it is shared with other screens, such as Diamond_PriceActivity, through
	 * isTrackerSet, getTracker and createTracker.
	 */
	private static GoogleAnalyticsTracker tracker;
	public boolean pushChk = false;
	/**
	 * Stays "main" unless a "pushtype" extra overrides it, and onCreate resets it to "main" after
	 * choosing the tab.
	 */
	public String pushType = "main";
	public String campaign_tracking_url;
	public String campaign_id;

	public static BGTabActivity getInstance() {
		return _instance;
	}
	/**
	 * These indices follow the addTab order in onCreate: 0 Gallery, 1 Diamonds, 2 News, 3
	 * Specials, 4 More. Reordering those calls changes where each switch method lands.
	 */
	public void switchToGallery() {
		getTabHost().setCurrentTab(0);
	}
	
	public void switchToDiamonds() {
		getTabHost().setCurrentTab(1);
	}
	
	public void switchToNews() {
		getTabHost().setCurrentTab(2);
	}
	public void switchToSpecials() {
		getTabHost().setCurrentTab(3);
	}
	public void switchToMore() {
		getTabHost().setCurrentTab(4);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole app process once this activity is destroyed, so every static field,
		// including _instance and tracker, starts fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	Context ctx;
	@Override
	public void onCreate(Bundle savedInstance) {
		
		super.onCreate(savedInstance);
		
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
		
		// TabActivity's getTabHost expects this layout to contain the TabHost.
		setContentView(R.layout.tab_main);
		
		// Assigned before the tabs are added, so the tab activities can already reach this screen
		// through getInstance.
		_instance		= this;
		TabHost tabs	= null;
		this.setDefaultTab(0);
		ctx = this;
		Bundle extras	= this.getIntent().getExtras();
		if(extras!=null){			
			// If the extras lack "pushtype", getString returns null. The case-insensitive checks
			// below still work with null and fall through to Gallery.
			pushChk 				= extras.getBoolean("push");
			pushType 				= extras.getString("pushtype");
			campaign_tracking_url 	= extras.getString("campaign_tracking_url");
			campaign_id				= extras.getString("tracking_id");
			if(campaign_id != null){
				// Uses the raw pushType extra, before it is reset to "main" further down.
				getReferalData(campaign_id, pushType);
			}			
			
		}
		
		
		tabs			= getTabHost();	
		TabHost.TabSpec tab		= tabs.newTabSpec("Gallery");		
		
		// An existing tracker only has its session stopped here. A new session is started in
		// responseReceived or by Diamond_PriceActivity.
		if(!isTrackerSet()){
			tracker = createTracker();
		}else{
			tracker = getTracker();
			tracker.stopSession();
		}
		
		tab.setContent(new Intent(this, BGGalleryActivity.class));		
		tab.setIndicator(new MyTabIndicator(this,"Gallery",R.drawable.still_camera_24));
		tabs.addTab(tab);
		
		tab				= tabs.newTabSpec("Diamond");
		tab.setContent(new Intent(this, BGDiamondsActivity.class));		
		tab.setIndicator(new MyTabIndicator(this,"Diamonds",R.drawable.teamsec));
		tabs.addTab(tab);
		
		tab				= tabs.newTabSpec("News");
		tab.setContent(new Intent(this, BGNewsSection.class));		
		tab.setIndicator(new MyTabIndicator(this,"News",R.drawable.news));
		tabs.addTab(tab);
		
		tab				= tabs.newTabSpec("Specials");
		tab.setContent(new Intent(this, BGNewSpecialActivity.class));		
		tab.setIndicator(new MyTabIndicator(this,"Specials",R.drawable.specials));
		tabs.addTab(tab);
		
		tab				= tabs.newTabSpec("More");
		tab.setContent(new Intent(this,BGMoreActivity.class));		
		tab.setIndicator(new MyTabIndicator(this,"More",R.drawable.more));
		tabs.addTab(tab);
		
		// Index 1 is the Diamonds indicator. Its layout width is set to 5 pixels, while the others
		// keep the width from their layout.
		tabs.getTabWidget().getChildAt(1).getLayoutParams().width=5;
		
		// Routes "news" to tab 2 and "specials" to tab 3; anything else, or no "pushtype" extra,
		// opens Gallery. pushType is always reset to "main" so the routing is not repeated.
		if("news".equalsIgnoreCase(pushType)){			
			tabs.setCurrentTab(2);
			pushType = "main";
		}else if("specials".equalsIgnoreCase(pushType)){			
			tabs.setCurrentTab(3);
			pushType = "main";
		}else{
			tabs.setCurrentTab(0);
			pushType = "main";
		}
		
		// Only push launches that carry a tracking URL request it, and this happens after the tabs
		// are set up.
		if(pushChk && (campaign_tracking_url != null)){
			campaignTracking(campaign_tracking_url);
		}
		
	}
	ProgressDialog mProgressDialog;
	/**
	 * Sends the campaign id as "id" and the push type as "type" to the campaign URL. The reply is
	 * parsed as CampaignResponse and handed back to this activity as the delegate. The pushType
	 * parameter hides the field of the same name.
	 */
	private void getReferalData(final String campaign_id, String pushType){
		HttpAsyncTask task = new HttpAsyncTask();
        RequestVO vo = new RequestVO();
        vo.context = this;
        vo.delegate = this;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id",campaign_id);
        params.put("type",pushType);
        vo.params = params;
        vo.responseClass = CampaignResponse.class;            
        vo.url = BGServiceUrls.getInstance().BGD_CAMPAIGN_URL;
		task.execute(vo);	
		
		// Both callbacks cancel this dialog, so it has to exist before either of them runs.
		mProgressDialog			= BGGlobals.createProgressDialog(this,"Working","Loading...");
	}
	
	/**
	 * Performs one GET on the calling thread and ignores the response. Any exception is printed
	 * and swallowed, and the connection manager is shut down either way.
	 */
	private void campaignTracking(String link){
		RequestVO vo =  new RequestVO();
		vo.context		= this;      
		vo.url = link;    
		
		HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(vo.url);
        try {
        	httpclient.execute(httpget);       	 
	    } catch (Exception e) {
	        e.printStackTrace(); 
	    }
	    httpclient.getConnectionManager().shutdown();
	   
	}
	/**
	 * Builds a tab indicator by inflating tab_indicator without attaching it, then adding it as
	 * the only child of this LinearLayout. The second constructor shows only the icon and leaves
	 * the label's visibility as the layout defines it.
	 */
	public static class MyTabIndicator extends LinearLayout {
		public MyTabIndicator(Context context,String label,int resid) {
			
			super(context);
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View tab = inflater.inflate(R.layout.tab_indicator, this, false);        	 
			
			addView(tab);
			
			TextView tv = ((TextView) tab.findViewById(R.id.tab_label));
			tv.setVisibility(View.VISIBLE);
			tv.setText(label); 
			
			ImageView image		= ((ImageView) tab.findViewById(R.id.tab_image));
			image.setVisibility(View.VISIBLE);				
			image.setImageDrawable(context.getResources().getDrawable(resid));	
			
		}
		
		public MyTabIndicator(Context context,int resid) {
			
			super(context);
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View tab = inflater.inflate(R.layout.tab_indicator, this, false);        	 
			
			addView(tab);
			
			ImageView image		= ((ImageView) tab.findViewById(R.id.tab_image));
			image.setVisibility(View.VISIBLE);				
			image.setImageDrawable(context.getResources().getDrawable(resid));	
			
		}
		
	}
	
	/**
	 * Finishing leads to onDestroy, which kills the process.
	 */
	public void quitApp() {
		this.finish();
	}
	
	static boolean isTrackerSet() {
		if (tracker == null) {
			return false;
		} else {
			return true;
		}

	}
	
	/**
	 * Returns null until createTracker has run.
	 */
	static GoogleAnalyticsTracker getTracker() {
		return tracker;
	}
	
	/**
	 * Stores the library's singleton tracker in the shared static field and also returns it.
	 */
	static GoogleAnalyticsTracker createTracker() {
		tracker = GoogleAnalyticsTracker.getInstance();
		return tracker;
	}
	@Override
	public void responseReceived(BaseVO result) {
		mProgressDialog.cancel();
		CampaignResponse response = (CampaignResponse) result;
		if(response.status){
		String UTM_Campaign =  response.message.utm_campaign;
		
				// Any running session is stopped before startNewSession, so the referrer is
				// attached to a new session.
				if (!isTrackerSet()){
				tracker = createTracker();
				}else {
				tracker = getTracker();
				tracker.stopSession();
				}

				tracker.startNewSession(BGGlobals.WEB_ID, this);
						String referrer = "utm_campaign="+UTM_Campaign+"&utm_source=android&utm_medium=notification";	
						tracker.setReferrer(referrer);
						// Sends the queued analytics data right away.
						tracker.dispatch(); 
				
		}
	}
	@Override
	public void responseFailure(String failure) {
		// On failure the dialog is closed and nothing is tracked.
		mProgressDialog.cancel();
	}	
	
}
