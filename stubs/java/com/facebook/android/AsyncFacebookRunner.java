// Stand-in for the old Facebook Android SDK request runner. It does no network and makes no
// requests; the app only constructs it.
package com.facebook.android;

public class AsyncFacebookRunner {

	public AsyncFacebookRunner(Facebook facebook) {
	}
}
