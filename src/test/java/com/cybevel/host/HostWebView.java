package com.cybevel.host;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host shim: the device's WebView sends postUrl's body as a form POST and shows the reply;
 * Robolectric's WebView drops the call. This one does the same request and shows the reply as
 * the loaded page (getLastLoadDataWithBaseURL, with the URL as base). Registered per test class
 * with @Config(shadows = HostWebView.class).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

	@Implementation
	protected void postUrl(String url, byte[] postData) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body is written and its stream closed before the reply is read.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(postData);
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// HttpURLConnection throws here on an error status (400 and up), so postUrl fails instead
		// of showing an error page.
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				page.write(buffer, 0, n);
			}
		}
		// Always decoded as UTF-8 whatever the reply's charset; the URL is the base so relative
		// links resolve against it.
		loadDataWithBaseURL(url, page.toString("UTF-8"), "text/html", "UTF-8", null);
	}
}
