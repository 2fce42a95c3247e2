package com.cybevel.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list and grid pictures off the UI thread through a disk cache in the app's cache
 * directory. A picture is set only if the view's tag still equals its URL, since rows are
 * recycled while pictures arrive.
 */
public class ImageLoader {

	/**
	 * Shared by all instances: at most three pictures load at once, the rest wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadBitmap(cacheDir, url);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A null bitmap leaves the view's current picture in place.
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * The bitmap of a URL from the cache directory, where it is stored under the MD5 of the URL
	 * (as AFWebImage names it); it is fetched into the cache first when absent. Null on failure.
	 */
	public static Bitmap loadBitmap(File dir, String url) {
		try {
			// Named by the URL's 32-digit hex MD5 plus ".jpg", whatever the picture's format;
			// BitmapFactory decodes by content.
			File file = new File(dir, md5(url) + ".jpg");
			// Locks the interned path, so a second load of the same picture waits for the download.
			synchronized (file.getPath().intern()) {
				if (!file.exists()) {
					// A null dir makes new File(null, name) a path relative to the working
					// directory.
					if (dir != null) {
						dir.mkdirs();
					}
					// Only spaces are escaped; other special characters must already be encoded in
					// the URL.
					download(new URL(url.replace(" ", "%20")), file);
				}
				// decodeFile returns null for an undecodable file; the file stays cached and is
				// decoded again on the next load.
				return BitmapFactory.decodeFile(file.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the reply of url into file, then closes the streams and releases the connection. A
	 * download cut short is deleted rather than kept as the cached picture. Nothing is copied
	 * when the file's directory is not writable.
	 */
	public static void download(URL url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setUseCaches(true);
			conn.setDoInput(true);
			conn.connect();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				if (file.getAbsoluteFile().getParentFile().canWrite()) {
					byte[] buffer = new byte[256 * 1024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				}
			} catch (IOException e) {
				// Removing the partial file makes the next load download again rather than decode
				// a cut-short picture.
				file.delete();
				throw e;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			// Runs even when connect or getInputStream throws.
			conn.disconnect();
		}
	}

	private static String md5(String url) throws Exception {
		// getBytes uses the platform charset, UTF-8 on Android; names must match AFWebImage's to
		// share files.
		String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())).toString(16);
		// BigInteger drops leading zeros: a digest starting with byte 0x0a prints 31 digits, so
		// this pads back to 32.
		while (hash.length() < 32) {
			hash = "0" + hash;
		}
		return hash;
	}
}
