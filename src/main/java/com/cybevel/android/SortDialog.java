/*
 * Builds a title-less dialog that lists four fixed sort keys in a list view; all setup happens in
 * the constructor, and its click handler does nothing.
 */
package com.cybevel.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * @description SortDialog allows user to select an order in which data should be sorted
 * 
 */
public class SortDialog extends Dialog implements View.OnClickListener {

	/**
	 * Shown in this order, one row each, starting with "Categories".
	 */
	static final String[] items = { "Categories", "Price", "Metals", "Stones" };
	ArrayAdapter<String> mAdapter;

	public SortDialog(Context ctx) {
		super(ctx, R.style.Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window attributes are set before the content is attached: the dialog is offset by x 0
		// and y -40 and sized 250 by 300 pixels.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.x = 0;
		wmlp.height = 300;
		wmlp.width = 250;
		wmlp.y = -40;
		getWindow().setAttributes(wmlp);
		setContentView(R.layout.venue_list);
		ListView mlist = (ListView) findViewById(R.id.list);
		/**
		 * Default settings for adapter
		 */
		mAdapter = new ArrayAdapter<String>(ctx, R.layout.venue_row, items);
		mlist.setAdapter(mAdapter);
		mAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_list_item_1, android.R.id.text1, items);

	}

	@Override
	public void onClick(View v) {

	}
}
