// Stand-in for the old Facebook Android SDK service error (no network involved).
package com.facebook.android;

public class FacebookError extends Exception {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
