/*
 * Fetches blog feed entries over HTTP and lists each entry's title and description; tapping a row
 * opens that entry's link in SPWebActivity. onCreate restyles the window title on pre-Honeycomb
 * devices, records a page view, then calls getItem, which starts an HttpAsyncTask and shows a
 * progress dialog. Results come back through the HttpResponseDelegate methods: responseReceived
 * binds the returned array to MyArrayAdapter, and responseFailure shows an error dialog whose OK
 * button swaps the layout for an empty-state message. The adapter reads rows from the list field,
 * so that field is set before the adapter is attached.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.responseVO.BGBlogResponse;
import com.cybevel.responseVO.BGBlogResponseBody;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.HttpAsyncTask;
import com.cybevel.service.HttpResponseDelegate;
import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.RequestVO;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BGMoreBlogActivity extends Activity implements HttpResponseDelegate{

	/**
	 * Entries from the last successful response; getView indexes this array directly by row
	 * position.
	 */
	BGBlogResponseBody[] list;
	/**
	 * link, pos and view are overwritten by each getView call, so they only ever hold values for
	 * the row bound most recently.
	 */
	String link;
	int pos;
	 
	ListView lv;
	
	WebView wv;
	View view;
	
	ProgressDialog mProgressDialog;

	GoogleAnalyticsTracker tracker;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_blog_section);
		setTitle("Blog");
		// Before Honeycomb the casts assume the decor view's first child is a LinearLayout whose
		// first child is a FrameLayout holding the title TextView; that title is centered, set to
		// 18, bolded and given a background, and the frame's padding is cleared.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setGravity(Gravity.CENTER);
			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTextSize(18);

			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setTypeface(null,Typeface.BOLD);
			((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(0, 0,0,0);
			
			((TextView)((FrameLayout)((LinearLayout)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0)).setBackgroundResource(R.drawable.title);

		}
		
		lv = (ListView) findViewById(R.id.listView_blog_section);
		
		
		
		if(!BGTabActivity.isTrackerSet())
		{
			tracker = BGTabActivity.createTracker();
		}else{
			tracker = BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID,this);

		}
		tracker.trackPageView("/BLOG");
		tracker.dispatch();  
		getItem();

	}

	/**
	 * Builds a request with this activity as delegate and context, asking for the body to be read
	 * as BGBlogResponse, then starts it; the progress dialog made right after is dismissed by
	 * whichever callback runs.
	 */
	private void getItem()
	{

		HttpAsyncTask task = new HttpAsyncTask();
		
		RequestVO vo = new RequestVO();
		vo.delegate = this;
		vo.context = this;
		vo.responseClass = BGBlogResponse.class;
		vo.url = BGServiceUrls.getInstance().BGD_BLOG;
 		task.execute(vo);

		mProgressDialog = BGGlobals.createProgressDialog(this, "Working", "Loading...");
	
	}

	@Override
	public void responseFailure(String failureReason) {
		// The failure reason is not shown; the user gets a fixed no-connection message, and OK
		// replaces the whole layout with gallery_empty, so the list is gone from then on.
		mProgressDialog.dismiss();

		AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
		alt_build
				.setMessage(
						"No internet connection available, please try again later.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						setContentView(R.layout.gallery_empty);
						
						TextView tview = (TextView) findViewById(R.id.emptytext);
						tview.setText("Unable To Connect Server");

					}
				});
		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");
		alert.show();
	}

	@Override
	public void responseReceived(BaseVO response) {
		BGBlogResponse blogResponse = (BGBlogResponse) response;

		
		// Stored before the adapter is built because getView reads the list field for titles,
		// descriptions and links.
		list = blogResponse.rssfeeds;

		lv.setAdapter(new MyArrayAdapter(this,R.layout.more_blog_row_layout, R.id.textView_blog_section_1, list));
		
		mProgressDialog.dismiss();
	}
	
	/**
	 * Adapter over the feed array; the row layout and text id go to the superclass, but getView
	 * inflates and fills each row itself.
	 */
	public class MyArrayAdapter extends ArrayAdapter<BGBlogResponseBody> {
		LayoutInflater mInflater;
		 
		public MyArrayAdapter(Context context, int resource,
				int textViewResourceId, BGBlogResponseBody[] objects) {
			super(context, resource, textViewResourceId, objects);

			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view =convertView;   
			pos = position;
			   
			// A recycled row is reused as is; only a null convertView inflates a new row.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.more_blog_row_layout, null);
			}
			
			TextView tvbt = (TextView) convertView.findViewById(R.id.textView_blog_section_1);
			// Each text view is filled only if the row layout contains it, so a layout without one
			// of these ids just leaves that text out.
			if(tvbt!=null)
			{
				tvbt.setText(list[position].title);
			}
			
			TextView tvbd = (TextView) convertView.findViewById(R.id.textView_blog_section_2);
			if(tvbd!=null)
			{
				tvbd.setText(list[position].description);
			}
			
			// Each row's link is stored as its layout's tag, so the listener reads the clicked
			// view's own tag rather than the shared link field. Example: after rows 0 and 1 are
			// bound, link holds row 1's address, yet tapping row 0 still opens row 0's tag.
			link = list[pos].link;
			final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.linearlayout_blog_section);  
			layout.setTag(link) ;
	
			layout.setOnClickListener(new View.OnClickListener() {
					// when click on any desc row, pass them to webview
					@Override
					public void onClick(View value) {

						String tag = (String)value.getTag();
 						Intent i = new Intent(BGMoreBlogActivity.this, SPWebActivity.class);
						i.putExtra("url", tag);
						// Started from the clicked view's context, with the tag passed as the
						// "url" extra and no title extra.
						value.getContext().startActivity(i);
					}
				});


			return convertView;
		}
	}

}
