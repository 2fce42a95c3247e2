// Stand-in for the old Facebook Android SDK sign-in service. It does no network: authorize
// signs in without asking (completing on the main thread after the caller returns, as the SDK's
// login dialog does) and dialog only records what it was asked to show.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {

	/** Receives the outcome of authorize and dialog. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** App id and permissions of the last authorize call. */
	public String appId;
	public String[] permissions;
	/** Action and params of the last dialog call. */
	public String lastDialogAction;
	public Bundle lastDialogParams;

	public Facebook() {
	}

	/**
	 * Signs in: like the SDK, whose login dialog answers later, it returns at once and calls
	 * listener.onComplete with an empty Bundle from the main thread's queue.
	 */
	public void authorize(Activity activity, String appId, String[] permissions, final DialogListener listener) {
		this.appId = appId;
		this.permissions = permissions;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new Bundle());
			}
		});
	}

	/** Records action and params, then calls listener.onComplete with an empty Bundle (no post id). */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		lastDialogAction = action;
		lastDialogParams = params;
		// The SDK's dialog answers after the user acts; this one calls onComplete before
		// returning.
		listener.onComplete(new Bundle());
	}
}
