// Stand-in for the old Facebook Android SDK dialog error (no network involved).
package com.facebook.android;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
