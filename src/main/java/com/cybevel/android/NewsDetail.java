package com.cybevel.android;

import android.app.Activity;
import android.os.Bundle;

import com.cybevel.responseVO.BGNewsResponseBody;

/**
 * One news item, opened from the news list with its title, description and date as extras.
 */
public class NewsDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("News");
		setContentView(R.layout.news_detail_view);

		Bundle extras = getIntent().getExtras();
		BGNewsResponseBody news = new BGNewsResponseBody();
		news.title = extras.getString("title");
		news.description = extras.getString("desc");
		news.created = extras.getString("created");
		// android.R.id.content is the root of news_detail_view, so the detail views are looked up
		// under it.
		news.populatedetailView(findViewById(android.R.id.content));
	}
}
