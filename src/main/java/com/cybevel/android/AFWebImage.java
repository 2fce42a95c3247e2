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
 * Frame holding a small centered progress spinner, later joined by an ImageView once a bitmap
 * arrives; images are downloaded on a background thread and cached on disk under an MD5 of the
 * URL.
 */
public class AFWebImage extends FrameLayout {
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
	

	public AFWebImage(Context context) {
		super(context);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The cache directory is static, so every new instance overwrites it with its own
		// context's cache dir.
		CACHE_DIRECTORY = context.getCacheDir();
		mShouldCache = true;
	}
	public AFWebImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		setForegroundGravity(Gravity.CENTER);
		addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		CACHE_DIRECTORY = context.getCacheDir();
		mShouldCache = true;
	}
	/**
	 * Blanks any shown image with a 1x1 transparent bitmap, then starts a download; null sources
	 * and sources ending in ".bmp" only blank the view and start no thread.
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
	 * Creates the ImageView on first use and shows the bundled default drawable, hiding the
	 * spinner.
	 */
	public void setDefaultSource(){
		if (mImageView == null) {
			mImageView = new ImageView(getContext());
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			addView(mImageView);
		}
		mImageView.setImageResource(R.drawable.diamondsearchdefault);
		mProgressBar.setVisibility(ProgressBar.GONE);
	}
	
	/**
	 * A null bitmap shows the default drawable, and only when an ImageView already exists.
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
				mImageView.setImageResource(R.drawable.diamondsearchdefault);
			}
		}
	}

	/**
	 * Runs on the thread that created the view and receives the cached file path from ImageLoader.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String filepath = msg.getData().getString("filepath");
			// A loader started for an earlier source is late; its picture is no longer wanted.
			if (!msg.getData().getString("url").equals(mUrl)) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(filepath);
			// An empty path or undecodable file both give null here; a failing URL is tried once
			// more, then setSource shows the default drawable.
			if (bitmap == null && !mRetried) {
				// Decoding failed; start the download again.
				mRetried = true;
				ImageLoader loader = new ImageLoader(handler);
				loader.start();
				return;
			} else {
				AFWebImage.this.setSource(bitmap);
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
				// Spaces become %20 first, then only the last path segment is URL-encoded (its %20
				// kept as it is), leaving the scheme, host and directories intact.
				String encodedUrl = mSource.replace(" ", "%20");
				int pos = encodedUrl.lastIndexOf('/')+1;
				encodedUrl = encodedUrl.substring(0,pos) + URLEncoder.encode(encodedUrl.substring(pos), "UTF-8").replace("%2520", "%20");
				fileUrl = new URL(encodedUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}

			// The cache key hashes the raw URL, not the encoded one, so the same source string
			// always maps to the same file.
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

			// Signum 1 keeps the digest positive; toString(16) drops leading zeros, which the loop
			// restores to the fixed 32 hex digits.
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
				// Locks the interned path, so two threads writing the same name exclude each other.
				synchronized (output.getPath().intern()) {
					if (output.exists()) {
						// A file newer than the expiration time is returned untouched without any
						// network access.
						if (output.lastModified() < (System.currentTimeMillis() - CACHE_EXPIRATION_TIME)) {
							com.cybevel.service.ImageLoader.download(url, output);
						}					
					} else {
						com.cybevel.service.ImageLoader.download(url, output);
					}
				}
				return output.getAbsolutePath();
			} catch (IOException ioe) {
				// Failures return an empty path, which the handler fails to decode.
				return "";
			} catch (RuntimeException rte) {
				rte.printStackTrace();
				return "";
			}
		}
	}
}
