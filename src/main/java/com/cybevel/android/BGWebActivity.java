/*
 * Displays an HTML page in an embedded WebView, either given inline in the intent or fetched with
 * a form POST. onCreate configures the WebView and picks the path. On the POST path, PageTask
 * opens the shared progress dialog in onPreExecute, then dismisses it in onPostExecute and loads
 * the reply or shows an error. onDestroy nulls webview, and PageTask checks for that so a reply
 * arriving after the screen is gone is dropped.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cybevel.service.BGGlobals;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shows a buy-now page. With a query ("paramselect", or "params") the query is POSTed to the URL
 * in "data" and the reply shown; with "data" alone, "data" is the page itself.
 */
public class BGWebActivity extends Activity {

	WebView webview;
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Buy Now");
		setContentView(R.layout.web);
		webview = (WebView) findViewById(R.id.webkitWebView1);
		WebSettings s = webview.getSettings();
		s.setJavaScriptEnabled(true);
		s.setBuiltInZoomControls(true);
		SPWebViewClient webclient = new SPWebViewClient();
		webclient.context = this;
		// The client keeps followed links in this WebView, which is what lets Back walk its
		// history in onKeyDown.
		webview.setWebViewClient(webclient);

		Bundle extras = getIntent().getExtras();
		String data = extras.getString("data");
		// "paramselect" wins when both query extras are present; "params" is read only when
		// "paramselect" is absent.
		String params = extras.getString("paramselect");
		if (params == null) {
			params = extras.getString("params");
		}
		if (params != null) {
			new PageTask().execute(data, params);
		} else {
			// With no base URL the inline HTML has no address of its own, so relative links in it
			// cannot resolve against a server.
			webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}
	}

	/**
	 * POSTs the query (params[1]) as a form body to the URL (params[0]) and shows the reply.
	 */
	private class PageTask extends AsyncTask<String, Void, String> {

		/**
		 * Saved in doInBackground so onPostExecute can use it as the base URL of the reply,
		 * letting relative links in the reply resolve.
		 */
		String url;

		@Override
		protected void onPreExecute() {
			mProgressDialog = BGGlobals.createProgressDialog(BGWebActivity.this, "Working",
					"Loading...");
		}

		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			try {
				HttpPost post = new HttpPost(url);
				StringEntity entity = new StringEntity(params[1], "UTF-8");
				entity.setContentType("application/x-www-form-urlencoded");
				post.setEntity(entity);
				HttpEntity reply = new DefaultHttpClient().execute(post).getEntity();
				// A reply without a body yields null, which onPostExecute treats like a failed
				// connection.
				return reply == null ? null : EntityUtils.toString(reply, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String html) {
			// webview is null only after onDestroy, which has already dismissed the dialog.
			if (webview == null) {
				return;
			}
			mProgressDialog.dismiss();
			if (html != null) {
				webview.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
			} else {
				AlertDialog alert = new AlertDialog.Builder(BGWebActivity.this)
						.setMessage("No internet connection available, please try again later.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// With no reply there is nothing to show, so OK closes the screen.
								finish();
							}
						}).create();
				alert.setTitle("Error");
				alert.show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Links stay inside the WebView, so Back first walks its history.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Nulling the field afterwards is what tells a still running PageTask to do nothing.
		webview.destroy();
		webview = null;
	}
}
