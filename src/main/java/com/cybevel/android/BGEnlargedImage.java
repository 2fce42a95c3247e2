package com.cybevel.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * A diamond picture shown large, from the extra "img"; the optional extra "title" names it.
 */
public class BGEnlargedImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; without them getExtras returns null and the next
		// line throws.
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");
		setTitle(title != null ? title : "Diamond Details");
		setContentView(R.layout.enlarged_image);

		AFWebImage image = (AFWebImage) findViewById(R.id.imageviewenlarged);
		image.setSource(extras.getString("img"));
	}
}
