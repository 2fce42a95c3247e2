/*
 * Shows a web page whose URL, title and team flag arrive as intent extras. On platforms before
 * Honeycomb it restyles the window's title view first, then inflates the layout, configures the
 * WebView and loads the URL. The team flag decides whether Back steps through page history or
 * closes the screen; pageNavigation lets other code step back one page without closing.
 */
package com.cybevel.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SPWebActivity extends Activity {

	WebView webview;
	public boolean teamCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Diamond Details");

		// The styling walks the decor view's first child, that child's first child and its first
		// TextView; any other window layout at that spot would throw ClassCastException.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setGravity(Gravity.CENTER);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setTextSize(18);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setTypeface(null, Typeface.BOLD);
			((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).setPadding(
					0, 0, 0, 0);
			((TextView) ((FrameLayout) ((LinearLayout) ((ViewGroup) getWindow()
					.getDecorView()).getChildAt(0)).getChildAt(0)).getChildAt(0))
					.setBackgroundResource(R.drawable.title);
		}

		setContentView(R.layout.web_view);

		webview = (WebView) findViewById(R.id.web_viewid);

		Bundle extras = getIntent().getExtras();
		teamCheck = extras.getBoolean("team");
		String title = extras.getString("title");
		// Replaces the fixed title set above with the title extra.
		setTitle(title);

		
		WebSettings s = webview.getSettings();

		// An Exception from any setter skips the settings after it and is ignored, so the page
		// still loads with whatever settings were applied.
		try {
			s.setBuiltInZoomControls(true);
			s.setSupportZoom(true);
			s.setJavaScriptCanOpenWindowsAutomatically(true);
			s.setJavaScriptEnabled(true);
			s.setLoadsImagesAutomatically(true);
			s.setBlockNetworkImage(false);
			s.setUseWideViewPort(true);
			s.setLoadsImagesAutomatically(true);
			s.setPluginsEnabled(true);
			s.setLightTouchEnabled(true);
			s.setLoadsImagesAutomatically(true);
			s.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);

		} catch (Exception e1) {
		}

		SPWebViewClient webclient = new SPWebViewClient();
		webclient.context = SPWebActivity.this;
		// Sets the initial scale to 50 percent.
		webview.setInitialScale(50);
		webview.setWebViewClient(webclient);
		webview.getSettings().setDefaultZoom(
				android.webkit.WebSettings.ZoomDensity.MEDIUM);
		webview.loadUrl(extras.getString("url"));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// webview is set to null after destroy, so nothing may use it once onDestroy has run.
		webview.removeAllViews();
		webview.destroy();
		webview = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history goes back one page only when teamCheck is set. Otherwise Back closes
		// the activity; other keys, such as volume, get their default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {

			if (teamCheck){
				webview.goBack();
			}
			else {
				finish();
			}
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true after stepping back one page, or false, doing nothing, when there is no
	 * history.
	 */
	public boolean pageNavigation() {

		if (webview.canGoBack()) {
			webview.goBack();

			return true;
		}

		return false;
	}
}
