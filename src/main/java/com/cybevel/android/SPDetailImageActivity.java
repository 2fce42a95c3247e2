/*
 * Shows one image at a time, full screen, from the URL list passed in the completeUrls extra,
 * choosing it by the shared BGGlobals.currentGalleryPosition. Touches go to a GestureDetector, and
 * among its callbacks only onScroll acts: a horizontal scroll steps the shared position back or
 * forward, wrapping at both ends, and loads that URL. onResume and onConfigurationChanged reload
 * the image at the current position, so the caller must set a position inside photoUrls before
 * starting.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;

public class SPDetailImageActivity extends Activity implements OnGestureListener {

	private Matrix animateStart;
	private Interpolator animateInterpolator;
	private long startTime;
	private long endTime;
	private float totalAnimDx;
	private float totalAnimDy;
	private GestureDetector gestureScanner;

	public boolean checkImageTouch = false;
	
	
	private TextView viewA;
	private LinearLayout main;
	
	LinearLayout imageLayout;
	AFWebImage imageView;

	

	Button previous, next;
	String previousUrl;

	LinearLayout mainlay;
	
	Animation animRighttoLeft = null;
	Animation animLefttoRight = null;
	String photoUrls[];
	public int currentPos; // current index in photoUrls.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureScanner = new GestureDetector(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallery_image);
		imageView = (AFWebImage) findViewById(R.id.image);

		Bundle extra = getIntent().getExtras();
		extra.getString("url");
		// Its length bounds every position that onScroll writes.
		photoUrls = extra.getStringArray("completeUrls");

	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Every touch is routed to the detector, whose callbacks are the methods below.
		return gestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Time of the last accepted scroll; since it starts at construction time, scrolls in the first
	 * 500 ms are ignored.
	 */
	long lastGesture = System.currentTimeMillis();

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// At most one step per 500 ms; other onScroll calls in that window return true without
		// moving.
		if (lastGesture + 500 < System.currentTimeMillis()) {

			// The time is stored before the direction test, so even a scroll of 10 pixels or less
			// starts a new 500 ms lockout without changing the image.
			lastGesture = System.currentTimeMillis();

			// GestureDetector reports distanceX as previous minus current x, so a finger moving
			// right gives a negative value and goes back one image; from position 0 it wraps to
			// the last, so with 4 URLs 0 becomes 3.
			if (distanceX < -10) {
				if (BGGlobals.currentGalleryPosition == 0)
					BGGlobals.currentGalleryPosition = photoUrls.length - 1;
				else
					BGGlobals.currentGalleryPosition--;

				imageView.setSource(photoUrls[BGGlobals.currentGalleryPosition]);
			}

			else if (distanceX > 10) {
				// A finger moving left goes forward; from the last index it wraps to 0.
				if (BGGlobals.currentGalleryPosition == photoUrls.length - 1)
					BGGlobals.currentGalleryPosition = 0;
				else
					BGGlobals.currentGalleryPosition++;

				imageView.setSource(photoUrls[BGGlobals.currentGalleryPosition]);

			}

		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		
		// The shared gallery position, as onResume uses, keeps the image being viewed.
		imageView.setSource(photoUrls[BGGlobals.currentGalleryPosition]);
	}

	 @Override
	    protected void onResume() {
	        super.onResume();
			// onCreate never sets the source, so the first image is loaded here.
			imageView.setSource(photoUrls[BGGlobals.currentGalleryPosition]);
	    }
}
