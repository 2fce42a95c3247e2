/*
 * Runs the tab screen opened from a notification, three dialogs and the three picture views under
 * Robolectric, against a StoreServer started once for the class. Each test builds its screen or
 * views, starts the work, then polls with Wait.until until the expected state shows, and reads
 * what the server recorded through hits and lastParams. Hit counts add up over the whole class, so
 * each picture test uses picture paths of its own, and an expected count of one means a single
 * fetch in this run. The analytics tracker is a process-wide singleton, which setUp clears before
 * each test.
 */
package com.cybevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;
import com.cybevel.stubs.StoreServer;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tab screen opened from a notification, and the app's dialogs and picture views.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchDialogsTest {

	/**
	 * Shared by every test: started before the first test and stopped after the last, so its
	 * per-path hit counts keep growing across tests.
	 */
	private static StoreServer server;
	private GoogleAnalyticsTracker tracker;

	@BeforeClass
	public static void startServer() {
		server = StoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// The splash screen sets the cache directory in the app; the specials' pictures use it.
		BGGlobals.CACHE_DIRECTORY = RuntimeEnvironment.getApplication().getCacheDir();
		// GoogleAnalyticsTracker.getInstance hands back one shared tracker. Clearing its referrer
		// keeps a value set by the news test from breaking the null check in notificationRouting.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.referrer = null;
	}

	/** A "news" notification: News tab, campaign looked up, referrer set, tracking link hit. */
	@Test
	public void newsNotificationOpensNewsAndTracksTheCampaign() throws Exception {
		String link = server.baseUrl() + "/track/campaign-news";
		// The push flag is true, so the tab screen is expected to request the tracking link;
		// notificationRouting passes false and expects no request.
		BGTabActivity tabs = open(true, "news", "1001", link);
		assertTab(tabs, 2, "News", BGNewsSection.class);
		assertEquals(1, server.hits("/track/campaign-news"));
		// The progress dialog closing marks the end of the campaign lookup; the parameter and
		// referrer checks below would race the lookup without this wait.
		Wait.until("the campaign", () -> !tabs.mProgressDialog.isShowing());
		assertEquals("1001", server.lastParams("/service/campaign").get("id"));
		assertEquals("news", server.lastParams("/service/campaign").get("type"));
		// The referrer the screen sets once the lookup for campaign 1001 has finished.
		assertEquals("utm_campaign=spring_diamond_event&utm_source=android&utm_medium=notification", tracker.referrer);
		assertTrue(tracker.sessionRunning);
	}

	/** SortDialog, CustomDialog and BGGalleryShareDialog show their layouts. */
	@Test
	public void dialogsShowTheirLayouts() {
		// A plain Activity, set up, gives the dialogs a window to show in.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

		SortDialog sort = show(new SortDialog(screen));
		// Dialog wraps its context in a ContextThemeWrapper, so the theme resource it was built
		// with can be read back from there.
		assertEquals(R.style.Dialog, ((ContextThemeWrapper) sort.getContext()).getThemeResId());
		ListView list = (ListView) sort.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		String[] expected = { "Categories", "Price", "Metals", "Stones" };
		assertEquals(expected.length, rows.getCount());
		for (int i = 0; i < expected.length; i++) {
			// Each row of the sort list is itself a TextView, and row i must read expected[i], so
			// the order matters as well as the count.
			assertEquals(expected[i], ((TextView) rows.getView(i, null, list)).getText().toString());
		}

		CustomDialog progress = show(new CustomDialog(screen));
		assertEquals(R.style.Dialog, ((ContextThemeWrapper) progress.getContext()).getThemeResId());
		assertTrue(progress.findViewById(R.id.pb) instanceof ProgressBar);

		BGGalleryShareDialog share = show(new BGGalleryShareDialog(screen));
		// buttons and words are parallel arrays: buttons[i] must be visible and read words[i].
		int[] buttons = { R.id.Buttonemail, R.id.Buttonfacebook, R.id.Buttontwitter, R.id.Buttoncancel };
		String[] words = { "Email", "Facebook", "Twitter", "Cancel" };
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) share.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(words[i], button.getText().toString());
		}
	}

	/** The three picture views fetch, cache and show a picture; the default when there is none. */
	@Test
	public void pictureViewsFetchCacheAndFallBack() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.baseUrl() + "/images/diamond-101001.png";

		AFWebImage first = new AFWebImage(screen);
		first.setSource(url);
		// picture blocks until the fetched bitmap is in the view, so the hit count and cache file
		// checks after it see a finished download.
		Bitmap shown = picture(first);
		assertEquals(48, shown.getWidth());
		assertEquals(1, server.hits("/images/diamond-101001.png"));
		// The cache file is named by the 32-digit MD5 hex of the full URL plus ".jpg", in the
		// activity's cache directory.
		assertTrue(new File(screen.getCacheDir(), md5(url) + ".jpg").isFile());
		AFWebImageDiamond diamond = new AFWebImageDiamond(screen);
		diamond.setSource(url);
		AFWebImageTest test = new AFWebImageTest(screen);
		test.setSource(url);
		// Both other view types, given the same URL, must show the same pixel while the server
		// count stays at one, which shows they read the first view's cache file.
		assertEquals(shown.getPixel(5, 5), picture(diamond).getPixel(5, 5));
		assertEquals(shown.getPixel(5, 5), picture(test).getPixel(5, 5));
		assertEquals("read from the cache", 1, server.hits("/images/diamond-101001.png"));

		// The cast picks the Bitmap overload of setSource over the String one; a null bitmap must
		// make each view show the default picture.
		first.setSource((Bitmap) null);
		test.setSource((Bitmap) null);
		AFWebImageDiamond empty = new AFWebImageDiamond(screen);
		empty.setDefaultSource();
		for (FrameLayout view : new FrameLayout[] { first, test, empty }) {
			// Child 1 of each picture view holds the ImageView; the shadow records which drawable
			// resource the shown drawable came from.
			ImageView image = (ImageView) view.getChildAt(1);
			assertEquals(R.drawable.diamondsearchdefault, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		// After setDefaultSource, child 0 of the view is hidden.
		assertEquals(View.GONE, empty.getChildAt(0).getVisibility());
	}

	/** A view on screen loading a picture it already cached shows the picture, not the default. */
	@Test
	public void pictureViewOnScreenShowsItsCachedPictureAgain() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.baseUrl() + "/images/diamond-101002.png";
		AFWebImageTest view = new AFWebImageTest(screen);
		// Putting the view in the activity's content lets layout passes run on it, which the idle
		// call below then drives.
		screen.setContentView(view);
		view.setSource(url);
		int pixel = picture(view).getPixel(5, 5);
		// Loading the same URL again into a view that already shows it; the picture must come
		// back, not stay on the placeholder.
		view.setSource(url);
		shadowOf(Looper.getMainLooper()).idle(); // the screen lays out the placeholder
		assertEquals(pixel, picture(view).getPixel(5, 5));
		ImageView image = (ImageView) view.getChildAt(1);
		assertTrue(shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.diamondsearchdefault);
	}

	/** Pictures whose names hold a space load, and no view keeps its cache file open after. */
	@Test
	public void pictureViewsLoadNamesWithASpaceAndCloseTheirFiles() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The URL ends in a space, so the three names become "ring 1.png" to "ring 3.png".
		String url = server.baseUrl() + "/images/ring ";
		AFWebImage first = new AFWebImage(screen);
		first.setSource(url + "1.png");
		AFWebImageDiamond diamond = new AFWebImageDiamond(screen);
		diamond.setSource(url + "2.png");
		AFWebImageTest test = new AFWebImageTest(screen);
		test.setSource(url + "3.png");
		for (FrameLayout view : new FrameLayout[] { first, diamond, test }) {
			assertEquals(48, picture(view).getWidth());
		}
		for (int i = 1; i <= 3; i++) {
			assertEquals(1, server.hits("/images/ring " + i + ".png"));
		}
		String cache = screen.getCacheDir().getCanonicalPath();
		// On Linux, /proc/self/fd lists this process's open descriptors as links; resolving each
		// gives the file it has open, so any path under the cache directory means a view left a
		// cache file open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse("still open", fd.getCanonicalPath().startsWith(cache));
		}
	}

	/** A picture that can't be had (missing, not a URL, cut short) is tried once more, then the
	 *  view shows the default; no part of a cut download is kept as the cached picture. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureViewsShowTheDefaultWhenAPictureFails() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.baseUrl() + "/images/diamond-101003.png";
		AFWebImage first = new AFWebImage(screen);
		AFWebImageDiamond diamond = new AFWebImageDiamond(screen);
		AFWebImageTest test = new AFWebImageTest(screen);
		FrameLayout[] views = { first, diamond, test };
		// The first view fetches and caches the picture; the other two then read it from that
		// cache.
		first.setSource(url);
		picture(first);
		diamond.setSource(url);
		test.setSource(url);
		picture(diamond);
		picture(test);
		// The complete cached bytes, half of which the socket server below sends.
		byte[] png = Files.readAllBytes(new File(screen.getCacheDir(), md5(url) + ".jpg").toPath());
		// Sends the headers and half the picture, then resets the connection.
		ServerSocket cut = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Serves connections until cut.close() in the finally block; once closed, accept throws,
		// the catch swallows it and the loop ends. Each reply claims the full Content-Length, yet
		// only half the bytes follow.
		new Thread(() -> {
			while (!cut.isClosed()) {
				try (Socket s = cut.accept()) {
					s.getInputStream().read(new byte[4096]);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
					out.write(png, 0, png.length / 2);
					out.flush();
					Thread.sleep(300);
					// A zero linger makes the close at the end of the try-with-resources reset the
					// connection instead of ending it cleanly, so the client sees a cut download.
					s.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}
		}).start();
		String half = "http://127.0.0.1:" + cut.getLocalPort() + "/images/half.png";
		try {
			// Three failures at once: a picture the server lacks, a string that is not a URL, and
			// a download cut halfway.
			first.setSource(server.baseUrl() + "/images/missing.jpg");
			diamond.setSource("picture of a ring");
			test.setSource(half);
			for (FrameLayout view : views) {
				Wait.until("the default", () -> isDefault(view));
			}
			// Gives time for any further retry to land before the count is read; two hits are the
			// first try plus exactly one retry.
			Wait.idleFor(300);
			assertEquals("tried once more, then no more", 2, server.hits("/images/missing.jpg"));
			first.setSource(half);
			Wait.until("the default", () -> isDefault(first));
			// first had cached diamond-101003 earlier; the cut download must leave no cache file
			// under the half URL's name.
			assertFalse(new File(screen.getCacheDir(), md5(half) + ".jpg").exists());
		} finally {
			cut.close();
		}
	}

	/** "specials" (any case) opens Specials; an unknown campaign leaves the referrer alone;
	 *  without the push flag the tracking link is not requested; other types, or none, open Gallery. */
	@Test
	public void notificationRouting() throws Exception {
		String link = server.baseUrl() + "/track/campaign-specials";
		// Capital "Specials" must still pick the Specials tab, and push is false, so no tracking
		// request is expected.
		BGTabActivity tabs = open(false, "Specials", "999", link);
		assertTab(tabs, 3, "Specials", BGNewSpecialActivity.class);
		Wait.until("the campaign", () -> !tabs.mProgressDialog.isShowing());
		assertEquals("999", server.lastParams("/service/campaign").get("id"));
		// Campaign 999 is expected to be unknown to the server, so the referrer cleared in setUp
		// must stay null.
		assertNull(tracker.referrer);
		assertEquals(0, server.hits("/track/campaign-specials"));

		// Taken before opening the next screen, so the check below shows the lookup count did not
		// move.
		int lookups = server.hits("/service/campaign");
		assertTab(open(true, "main", null, null), 0, "Gallery", BGGalleryActivity.class);
		assertEquals("no tracking_id, no lookup", lookups, server.hits("/service/campaign"));
		// Only the push flag, with no pushtype extra at all, must still land on Gallery.
		Intent noType = new Intent().putExtra("push", true);
		assertTab(Robolectric.buildActivity(BGTabActivity.class, noType).setup().get(), 0, "Gallery", BGGalleryActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	private static BGTabActivity open(boolean push, String type, String trackingId, String link) {
		// Extras are put even when null; open(true, "main", null, null) depends on a null
		// tracking_id meaning no campaign lookup.
		Intent intent = new Intent().putExtra("push", push).putExtra("pushtype", type)
				.putExtra("tracking_id", trackingId).putExtra("campaign_tracking_url", link);
		return Robolectric.buildActivity(BGTabActivity.class, intent).setup().get();
	}

	private static void assertTab(BGTabActivity tabs, int index, String tag, Class<?> screen) {
		TabHost host = tabs.getTabHost();
		assertEquals(index, host.getCurrentTab());
		assertEquals(tag, host.getCurrentTabTag());
		// Compares the class named in the intent that started the current tab's activity, not the
		// activity's own class.
		assertEquals(screen.getName(), tabs.getCurrentActivity().getIntent().getComponent().getClassName());
	}

	/**
	 * Generic so each caller gets back its own dialog type without a cast.
	 */
	private static <T extends Dialog> T show(T dialog) {
		dialog.show();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Waits for the view's picture and returns it. */
	private static Bitmap picture(FrameLayout view) throws Exception {
		// Ready means two children and a bitmap wider than one pixel in child 1, so a one-pixel
		// bitmap is not taken for the picture.
		Wait.until("the picture", () -> view.getChildCount() == 2
				&& ((ImageView) view.getChildAt(1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view.getChildAt(1)).getDrawable()).getBitmap().getWidth() > 1);
		return ((BitmapDrawable) ((ImageView) view.getChildAt(1)).getDrawable()).getBitmap();
	}

	private static boolean isDefault(FrameLayout view) {
		ImageView image = (ImageView) view.getChildAt(1);
		return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.diamondsearchdefault;
	}

	private static String md5(String s) throws Exception {
		// BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
		// digits, so a digest starting with byte 0x0f keeps its leading "0f".
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
	}
}
