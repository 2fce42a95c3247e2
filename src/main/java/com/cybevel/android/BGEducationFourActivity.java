/*
 * Wires the four education rows so that each tap records an analytics page view under the row's
 * title and then opens that row's HTML page in SPWebActivity, always titled "Education".
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybevel.service.BGGlobals;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * The four C's: carat, colour, clarity and cut shapes, each row opening its page.
 */
public class BGEducationFourActivity extends Activity {

	GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("The Four C's");
		setContentView(R.layout.more_education_four);

		openPage(R.id.linearlayoutcarat, "carat.html", "Carat");
		openPage(R.id.linearlayoutcolor, "color.html", "Color");
		openPage(R.id.linearlayoutclarity, "clarity.html", "Clarity");
		openPage(R.id.linearlayoutcutshapes, "cutshapes.html", "Cut Shapes");
	}

	/**
	 * A tap on the row opens the education page in SPWebActivity, as the cut-performance row does.
	 */
	private void openPage(int rowId, final String page, final String title) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab activity's shared tracker is created on first use; once it exists, each
				// tap starts a new session on it before the page view is tracked.
				if (!BGTabActivity.isTrackerSet()) {
					tracker = BGTabActivity.createTracker();
				} else {
					tracker = BGTabActivity.getTracker();
					tracker.startNewSession(BGGlobals.WEB_ID, BGEducationFourActivity.this);
				}
				// The view is recorded as, e.g., "/Education Carat" and dispatched at once, before
				// the page opens.
				tracker.trackPageView("/Education " + title);
				tracker.dispatch();

				Intent i = new Intent(BGEducationFourActivity.this, SPWebActivity.class);
				i.putExtra("url", "http://staging.jewelry-store.example/store/" + page);
				i.putExtra("title", "Education");
				startActivity(i);
			}
		});
	}
}
