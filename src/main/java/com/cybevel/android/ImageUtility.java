package com.cybevel.android;

import android.graphics.Bitmap;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.ImageLoader;

/**
 * Pictures for screens that build their rows by hand.
 */
public class ImageUtility {

	/**
	 * The bitmap of a URL from the cache directory, fetched into it when absent; null on failure.
	 */
	public static Bitmap getBitmapFile(String url) {
		// This may fetch over the network when the file is absent, so call it off the UI thread.
		return ImageLoader.loadBitmap(BGGlobals.CACHE_DIRECTORY, url);
	}
}
