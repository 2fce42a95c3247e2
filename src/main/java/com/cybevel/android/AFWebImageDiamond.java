package com.cybevel.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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
 * Same loader as AFWebImage, but the image is scaled with CENTER_CROP instead of FIT_CENTER.
 */
public class AFWebImageDiamond extends FrameLayout {
	private static File CACHE_DIRECTORY;
	/**
	 * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
	 */
	public static long CACHE_EXPIRATION_TIME = 1000 * 60 * 60 * 24; //24 hours

	ImageView mImageView;
	ProgressBar mProgressBar;
	String mUrl;
	Boolean mShouldCache;
	boolean mRetried;

	public AFWebImageDiamond(Context context) {
		super(context);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The static cache directory is reassigned by every constructed instance.
		CACHE_DIRECTORY = context.getCacheDir();
		mShouldCache = true;
	}
	public AFWebImageDiamond(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		setForegroundGravity(Gravity.CENTER);
		addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		CACHE_DIRECTORY = context.getCacheDir();
		mShouldCache = true;
	}
	/**
	 * Clears to a 1x1 transparent bitmap; null or ".bmp" sources start no download.
	 */
	public void setSource(String src) {
		mUrl = src;
		mRetried = false;
		int[] colors = new int[1];
		colors[0] = 0x00000000;
		if (mImageView != null) {
			mImageView.setImageBitmap(Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888));
		}
		if (src != null && !src.endsWith(".bmp")) {
			ImageLoader loader = new ImageLoader(handler);
			loader.start();
		}
	}
	/**
	 * Lazily adds the ImageView, shows the default drawable and hides the spinner.
	 */
	public void setDefaultSource(){
		if (mImageView == null) {
			mImageView = new ImageView(getContext());
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			addView(mImageView);
		}
		mImageView.setImageResource(R.drawable.diamondsearchdefault);
		mProgressBar.setVisibility(ProgressBar.GONE);
	}
	
	/**
	 * Null shows the default drawable only if an ImageView already exists.
	 */
	public void setSource(Bitmap src) {
		if (src != null) {
			if (mImageView == null) {
				mImageView = new ImageView(getContext());
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				addView(mImageView);
			}
			mImageView.setImageBitmap(src);
		} else {
			int[] colors = new int[1];
			colors[0] = 0x00000000;

			if (mImageView != null) { 
				mImageView.setImageResource(R.drawable.diamondsearchdefault);
			}
		}
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String filepath = msg.getData().getString("filepath");
			// A loader started for an earlier source is late; its picture is no longer wanted.
			if (!msg.getData().getString("url").equals(mUrl)) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(filepath);
			// Decode failure, including an empty path after a write error, restarts the download
			// once; a second failure shows the default drawable.
			if (bitmap == null && !mRetried) {
				// Decoding failed; start the download again.
				mRetried = true;
				ImageLoader loader = new ImageLoader(handler);
				loader.start();
				return;
			} else {
				AFWebImageDiamond.this.setSource(bitmap);
			}
		}
	};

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
				// Only the final path segment is URL-encoded, after spaces are turned into %20 (kept
				// as they are).
				String encodedUrl = mSource.replace(" ", "%20");
				int pos = encodedUrl.lastIndexOf('/')+1;
				encodedUrl = encodedUrl.substring(0,pos) + URLEncoder.encode(encodedUrl.substring(pos), "UTF-8").replace("%2520", "%20");
				fileUrl = new URL(encodedUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}

			// The file name is the hash of the unencoded URL, so repeated sources share one cache
			// file.
			String filepath = writeToFile(fileUrl, getMd5Hash(mSource));
			Message message = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("filepath",filepath);
			bundle.putString("url", mSource);
			message.setData(bundle);
			mHandler.sendMessage(message);

		}

		protected String getMd5Hash(String imageUri) {
			byte[] uriBytes = imageUri.getBytes();
			byte[] hashBytes = { };

			try {
				hashBytes = MessageDigest.getInstance("MD5").digest(uriBytes);
			} catch (NoSuchAlgorithmException e) {
				return null;
			}

			// Positive signum plus left padding gives a 32-digit lowercase hex name.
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
		protected String writeToFile(URL url, String name) {
			try{
				//Calculate new file name
				File root = CACHE_DIRECTORY;
				
				File output = new File(root.getPath(), name + ".jpg");
				// Locks the interned path, so concurrent writers of one name are serialized.
				synchronized (output.getPath().intern()) {
					if (output.exists()) {
						// Files younger than the expiration time are reused with no network
						// request.
						if (output.lastModified() < (System.currentTimeMillis() - CACHE_EXPIRATION_TIME)) {
							com.cybevel.service.ImageLoader.download(url, output);
						}					
					} else {
						com.cybevel.service.ImageLoader.download(url, output);
					}
				}
				return output.getAbsolutePath();
			} catch (IOException ioe) {
				// An empty path signals failure to the handler.
				return "";
			} catch (RuntimeException rte) {
				rte.printStackTrace();
				return "";
			}
		}
	}
}
