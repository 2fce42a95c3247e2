package com.cybevel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybevel.service.BGGlobals;

import java.util.Timer;
import java.util.TimerTask;

///////////////////////////////////////////////////////////////
//    
//  Activity to display the Splash Screen screen. This activity
//  is the first to get fired during the life cycle of the app
//
///////////////////////////////////////////////////////////////

public class SplashScreen extends Activity {

	private static final String LOCALYTICS_APP_KEY = "KEY_GENERATED_ONLINE";
	private static final String EVENT_TEST_BUTTON = "Test Button";
	/**
	 * Delay in milliseconds before the tab screen starts.
	 */
	private final int SPLASH_TIMEOUT = 1000;
	private final Timer timer = new Timer();
	Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		// Saved to the shared global here since this is the first screen to run.
		BGGlobals.CACHE_DIRECTORY = getCacheDir();
		timer.schedule(new SplashTimer(SplashScreen.this), SPLASH_TIMEOUT);
		ctx=this;
	}

	/**
	 * Leaving the splash before the delay ends (Back) cancels the timer, so the tab screen does
	 * not start afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}


	/**
	 * Runs on the Timer thread after the delay, starting the tab screen and then closing the
	 * splash so back does not return to it.
	 */
	private class SplashTimer extends TimerTask {

		Activity parentActivity;

		public SplashTimer(Activity activity) {
			parentActivity = activity;
		}

		@Override
		public void run() {

			parentActivity.startActivityForResult(new Intent(parentActivity,
					BGTabActivity.class), 0);
			SplashScreen.this.finish();
		}
	}
}
