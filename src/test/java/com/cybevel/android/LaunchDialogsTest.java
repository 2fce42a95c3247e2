package com.cybevel.android;

import static org.junit.Assert.assertEquals;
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
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tab screen opened from a notification, and the app's dialogs and picture views.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchDialogsTest {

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
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.referrer = null;
	}

	// ------------------------------------------------------------------ jobs

	/** A "news" notification: News tab, campaign looked up, referrer set, tracking link hit. */
	@Test
	public void newsNotificationOpensNewsAndTracksTheCampaign() throws Exception {
		String link = server.baseUrl() + "/track/campaign-news";
		BGTabActivity tabs = open(true, "news", "1001", link);
		assertTab(tabs, 2, "News", BGNewsSection.class);
		assertEquals(1, server.hits("/track/campaign-news"));
		Wait.until("the campaign", () -> !tabs.mProgressDialog.isShowing());
		assertEquals("1001", server.lastParams("/service/campaign").get("id"));
		assertEquals("news", server.lastParams("/service/campaign").get("type"));
		assertEquals("utm_campaign=spring_diamond_event&utm_source=android&utm_medium=notification", tracker.referrer);
		assertTrue(tracker.sessionRunning);
	}

	/** SortDialog, CustomDialog and BGGalleryShareDialog show their layouts. */
	@Test
	public void dialogsShowTheirLayouts() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

		SortDialog sort = show(new SortDialog(screen));
		assertEquals(R.style.Dialog, ((ContextThemeWrapper) sort.getContext()).getThemeResId());
		ListView list = (ListView) sort.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		String[] expected = { "Categories", "Price", "Metals", "Stones" };
		assertEquals(expected.length, rows.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((TextView) rows.getView(i, null, list)).getText().toString());
		}

		CustomDialog progress = show(new CustomDialog(screen));
		assertEquals(R.style.Dialog, ((ContextThemeWrapper) progress.getContext()).getThemeResId());
		assertTrue(progress.findViewById(R.id.pb) instanceof ProgressBar);

		BGGalleryShareDialog share = show(new BGGalleryShareDialog(screen));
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
		Bitmap shown = picture(first);
		assertEquals(48, shown.getWidth());
		assertEquals(1, server.hits("/images/diamond-101001.png"));
		assertTrue(new File(screen.getCacheDir(), md5(url) + ".jpg").isFile());
		AFWebImageDiamond diamond = new AFWebImageDiamond(screen);
		diamond.setSource(url);
		AFWebImageTest test = new AFWebImageTest(screen);
		test.setSource(url);
		assertEquals(shown.getPixel(5, 5), picture(diamond).getPixel(5, 5));
		assertEquals(shown.getPixel(5, 5), picture(test).getPixel(5, 5));
		assertEquals("read from the cache", 1, server.hits("/images/diamond-101001.png"));

		first.setSource((Bitmap) null);
		test.setSource((Bitmap) null);
		AFWebImageDiamond empty = new AFWebImageDiamond(screen);
		empty.setDefaultSource();
		for (FrameLayout view : new FrameLayout[] { first, test, empty }) {
			ImageView image = (ImageView) view.getChildAt(1);
			assertEquals(R.drawable.diamondsearchdefault, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.GONE, empty.getChildAt(0).getVisibility());
	}

	/** A view on screen loading a picture it already cached shows the picture, not the default. */
	@Test
	public void pictureViewOnScreenShowsItsCachedPictureAgain() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.baseUrl() + "/images/diamond-101002.png";
		AFWebImageTest view = new AFWebImageTest(screen);
		screen.setContentView(view);
		view.setSource(url);
		int pixel = picture(view).getPixel(5, 5);
		view.setSource(url);
		shadowOf(Looper.getMainLooper()).idle(); // the screen lays out the placeholder
		assertEquals(pixel, picture(view).getPixel(5, 5));
		ImageView image = (ImageView) view.getChildAt(1);
		assertTrue(shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.diamondsearchdefault);
	}

	// ------------------------------------------------------------------ rules

	/** "specials" (any case) opens Specials; an unknown campaign leaves the referrer alone;
	 *  without the push flag the tracking link is not requested; other types, or none, open Gallery. */
	@Test
	public void notificationRouting() throws Exception {
		String link = server.baseUrl() + "/track/campaign-specials";
		BGTabActivity tabs = open(false, "Specials", "999", link);
		assertTab(tabs, 3, "Specials", BGNewSpecialActivity.class);
		Wait.until("the campaign", () -> !tabs.mProgressDialog.isShowing());
		assertEquals("999", server.lastParams("/service/campaign").get("id"));
		assertNull(tracker.referrer);
		assertEquals(0, server.hits("/track/campaign-specials"));

		int lookups = server.hits("/service/campaign");
		assertTab(open(true, "main", null, null), 0, "Gallery", BGGalleryActivity.class);
		assertEquals("no tracking_id, no lookup", lookups, server.hits("/service/campaign"));
		Intent noType = new Intent().putExtra("push", true);
		assertTab(Robolectric.buildActivity(BGTabActivity.class, noType).setup().get(), 0, "Gallery", BGGalleryActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	private static BGTabActivity open(boolean push, String type, String trackingId, String link) {
		Intent intent = new Intent().putExtra("push", push).putExtra("pushtype", type)
				.putExtra("tracking_id", trackingId).putExtra("campaign_tracking_url", link);
		return Robolectric.buildActivity(BGTabActivity.class, intent).setup().get();
	}

	private static void assertTab(BGTabActivity tabs, int index, String tag, Class<?> screen) {
		TabHost host = tabs.getTabHost();
		assertEquals(index, host.getCurrentTab());
		assertEquals(tag, host.getCurrentTabTag());
		assertEquals(screen.getName(), tabs.getCurrentActivity().getIntent().getComponent().getClassName());
	}

	private static <T extends Dialog> T show(T dialog) {
		dialog.show();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Waits for the view's picture and returns it. */
	private static Bitmap picture(FrameLayout view) throws Exception {
		Wait.until("the picture", () -> view.getChildCount() == 2
				&& ((ImageView) view.getChildAt(1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view.getChildAt(1)).getDrawable()).getBitmap().getWidth() > 1);
		return ((BitmapDrawable) ((ImageView) view.getChildAt(1)).getDrawable()).getBitmap();
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
	}
}
