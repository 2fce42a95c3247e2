package com.cybevel.android;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link a page opens inside the WebView that shows it, instead of the browser.
 */
public class SPWebViewClient extends WebViewClient {

	public Context context;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here keeps the link from being handed to another
		// app.
		view.loadUrl(url);
		return true;
	}
}
