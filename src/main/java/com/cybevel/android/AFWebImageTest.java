/*
 * Shows a web image inside a FrameLayout, with a small spinner that is visible until an image view
 * is added over it. setSource(String) records the URL and starts an ImageLoader thread, which
 * stores the file in the shared cache directory under the MD5 hex of the URL via writeToFile. It
 * then posts the file path and URL to the handler, which drops results for stale URLs, decodes the
 * file, downsampling images wider than 500 pixels, and passes the bitmap to setSource(Bitmap).
 * Every constructor overwrites the static cache directory, so all instances use the cache of the
 * last context seen.
 */
package com.cybevel.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Variant that downsamples wide images.
 */
public class AFWebImageTest extends FrameLayout {
	private static File CACHE_DIRECTORY;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in int arithmetic before widening to
	 * long.
	 */
	public static long CACHE_EXPIRATION_TIME = 1000 * 60 * 60 * 24; //24 hours

	ImageView mImageView;
	ProgressBar mProgressBar;
	String mUrl;
	Boolean mShouldCache;
	boolean val= true;
	public AFWebImageTest(Context context) {
		super(context);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		CACHE_DIRECTORY = context.getCacheDir();
		mShouldCache = true;
	}
	public AFWebImageTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		setForegroundGravity(Gravity.CENTER);
		addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		CACHE_DIRECTORY = context.getCacheDir();
		mShouldCache = true;
	}
	/**
	 * Updating mUrl first makes the handler discard any loader still running for the previous URL.
	 */
	public void setSource(String src) {
		mUrl = src;
		int[] colors = new int[1];
		colors[0] = 0x00000000;
		if (mImageView != null) {
			// A 1x1 fully transparent pixel blanks the old picture while the new one loads.
			mImageView.setImageBitmap(Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888));
		}
		// Null or ".bmp" sources start no loader, so the view stays blank.
		if (src != null && !src.endsWith(".bmp")) {
			ImageLoader loader = new ImageLoader(handler);
			loader.start();
			
		}
	}
	/**
	 * Builds the image view if needed and hides the spinner, but sets no picture.
	 */
	public void setDefaultSource(){
			if (mImageView == null) {
			mImageView = new ImageView(getContext());
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			addView(mImageView);
		}
		mProgressBar.setVisibility(ProgressBar.GONE);
	}
	
	/**
	 * A null bitmap falls back to the default drawable only once an image view exists; the spinner
	 * is never hidden here, only covered.
	 */
	public void setSource(Bitmap src) {
		if (src != null) {
			if (mImageView == null) {
				mImageView = new ImageView(getContext());
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				addView(mImageView);
			}
			mImageView.setImageBitmap(src);
		} else {
			int[] colors = new int[1];
			colors[0] = 0x00000000;

			if (mImageView != null) { 
				if(mImageView!= null)
				{
				mImageView.setImageResource(R.drawable.diamondsearchdefault);}
			}
		}
	}

	
	
	/**
	 * Handler() binds to the looper of the thread that constructs the view, so handleMessage runs
	 * there and may touch views.
	 */
	final Handler handler = new Handler() {
		Bitmap bitmap;
		public void handleMessage(Message msg) {
			String filepath = msg.getData().getString("filepath");
			// A loader started for an earlier source is late; its picture is no longer wanted.
			if (!msg.getData().getString("url").equals(mUrl)) {
				return;
			}
			// Read the dimensions first, then downsample wide images.
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        // A bounds-only decode returns no bitmap and fills outWidth; for an empty path or
	        // unreadable file outWidth stays -1, the full decode below gives null, and the default
	        // drawable is shown with no retry.
	        BitmapFactory.decodeFile(filepath, opts);

	        Log.e("optwidth",String.valueOf(opts.outWidth));
	        opts.inJustDecodeBounds = false;
	        if(opts.outWidth > 500) {
	                // Sample size 4 quarters each side: 1200x800 decodes as 300x200, one sixteenth
	                // of the pixels.
	                opts.inSampleSize = 4;
	                bitmap = BitmapFactory.decodeFile(filepath, opts);
	          }else{
	                bitmap = BitmapFactory.decodeFile(filepath, opts);
	          }
	        AFWebImageTest.this.setSource(bitmap);
		}
	};
	

		/**
		 * Rebuilds the cache path writeToFile uses, MD5 of name plus ".jpg" under root, and
		 * decodes it on the calling thread with the same 500-pixel rule, without checking age or
		 * downloading.
		 */
		Bitmap loadFromCache(String name, File root){
			String path = root.getPath(); 
			path= path+"/" + getMd5Hash(name) + ".jpg"; 
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
	        Log.e("optwidth",String.valueOf(opts.outWidth));
	        opts.inJustDecodeBounds = false;
	        Bitmap image;
	        if(opts.outWidth > 500) {
	                opts.inSampleSize = 4;
	                image = BitmapFactory.decodeFile(path, opts);
	          }else{
	                image = BitmapFactory.decodeFile(path, opts);
	          }
	        AFWebImageTest.this.setSource(image);
	        return image;
	}

	private class ImageLoader extends Thread {
		Handler mHandler;
		// Read once, on the thread that starts the loader, so a later setSource cannot change it.
		String mSource = mUrl;
		public ImageLoader(Handler handler) {
			mHandler = handler;
		}

		public void run() {
			URL fileUrl = null;
			try {
				// Spaces become %20, kept as they are when the last path segment is URL-encoded.
				String encodedUrl = mSource.replace(" ", "%20");
				int pos = encodedUrl.lastIndexOf('/')+1;
				encodedUrl = encodedUrl.substring(0,pos) + URLEncoder.encode(encodedUrl.substring(pos), "UTF-8").replace("%2520", "%20");
				fileUrl = new URL(encodedUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
			// The name hashes the raw source, not the encoded URL, so one source string always
			// maps to one file.
			String filepath = writeToFile(fileUrl, getMd5Hash(mSource));
			Log.i("the val", filepath);
			Message message = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("filepath",filepath);
			bundle.putString("url", mSource);
			message.setData(bundle);
			mHandler.sendMessage(message);
			
		}

	}



	/**
	 * The 16-byte digest is read as an unsigned BigInteger; toString(16) drops leading zero
	 * digits, so a digest whose first byte is 0x00 yields at most 30 digits and the loop pads it
	 * back to 32.
	 */
	protected String getMd5Hash(String imageUri) {
	        byte[] uriBytes = imageUri.getBytes();
	        byte[] hashBytes = { };

	        try {
	                hashBytes = MessageDigest.getInstance("MD5").digest(uriBytes);
	        } catch (NoSuchAlgorithmException e) {
	                return null;
	        }

	        BigInteger hashInt = new BigInteger(1, hashBytes);

	        String hashString = hashInt.toString(16);

	        while (hashString.length() < 32) {
	                hashString = "0" + hashString;
	        }               

	        return hashString;
	}

	/**
	 * Write a URL to the filesystem.
	 * @param url - URL to load bitmap from.
	 * @param name - MD5 hash of URL to use as the filename in the filesystem.
	 * @return absolute path of the cached file, or an empty string on failure.
	 */
	public String writeToFile(URL url, String name) {
		// A file modified 25 hours ago is older than now minus 24 hours and is downloaded again;
		// one modified 23 hours ago is reused. An IOException or RuntimeException yields "", which
		// then fails to decode in the handler.
		try{
			//Calculate new file name
			File root = CACHE_DIRECTORY;

			File output = new File(root.getPath(), name + ".jpg");
			// The lock is on the interned path, so threads writing the same name exclude each other.
			synchronized (output.getPath().intern()) {
				if (output.exists()) {
					Log.i("Close this", "check");
					if (output.lastModified() < (System.currentTimeMillis() - CACHE_EXPIRATION_TIME)) {
						com.cybevel.service.ImageLoader.download(url, output);
						Log.d("CACHE_EXPIRED", "Rewriting file. " + output.getAbsolutePath());
					}
					else {
						Log.d("CACHE", "Loading from cache. " + output.getAbsolutePath());
					}
				} else {
					com.cybevel.service.ImageLoader.download(url, output);
				}
			}
			return output.getAbsolutePath();
		} catch (IOException ioe) {
			Log.e("FILE WRITE ERROR", "Could not write file " + ioe.getMessage());
			return "";
		} catch (RuntimeException rte) {
			rte.printStackTrace();
			return "";
		}
	}
}
