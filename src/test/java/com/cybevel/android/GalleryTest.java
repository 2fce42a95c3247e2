/*
 * Robolectric tests for the Gallery tab run against a local StoreServer stub. They cover the
 * thumbnail grid and its paging, the four-row sort screen and its pickers, the product info screen
 * with its metal picker, and the full-size image viewer. Before each test, the static gallery
 * state in BGGlobals goes back to its defaults. Helpers move between screens the way the app does:
 * galleryTab builds the tab host, sortScreen goes through the Sort menu, pick taps a sort row, and
 * pressBack sends Back. In each case follow builds the activity the last screen asked for and
 * checks its class. Searches, images and product info arrive after the call that asks for them, so
 * the tests wait by polling conditions through Wait.
 */
package com.cybevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.stubs.StoreServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kankan.wheel.widget.WheelView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The Gallery tab, its sort screen and four pickers, the product info and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Path of the gallery search; the stub's lastParams and hits are read by this key.
	 */
	private static final String SEARCH = "/service/gallery/search";
	/**
	 * The exact filter string the first search must send when nothing is saved. It is compared as
	 * a string, so key order and spacing must match.
	 */
	private static final String DEFAULT_FILTER = "{\"Categories\":[\"Solitaire\",\"3 Stone\",\"Pave & Side Stone\"],"
			+ "\"Metals\":[\"Platinum\"],\"Stones\":[\"Round Diamonds\"],\"Price\":{\"pricefrom\":\"300\",\"priceto\":\"100000\"}}";
	private static StoreServer server;

	@BeforeClass
	public static void startServer() {
		server = StoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetSharedState() {
		// The first search is expected with offset 1, and a later page raises the counter to 2.
		BGGlobals.galleryCounter = 1;
		BGGlobals.checkGalleryFlag = true;
		// Starts raised, so that the picker tests can check that a changed choice lowers it.
		BGGlobals.gallerySortCheck = true;
		BGGlobals.sleepCheck = false;
		BGGlobals.loadgalleryCheck = false;
		BGGlobals.checkflag = false;
		// Subtitles in sort-row order: Categories, Price, Metals, Stones.
		BGGlobals.gallery_sort_subTitles = new String[] { "(Solitaire, 3 Stone, Pave & Side Stone)",
				"(300-100000)", "(Platinum)", "(Round Diamonds)" };
		BGGlobals.minPriceRangeGLRY = "300";
		BGGlobals.maxPriceRangeGLRY = "100000";
		// The static image list is shared with the viewer, so leftovers from another test would
		// change the URLs it holds.
		BGGlobals.imageList.clear();
		BGGlobals.currentGalleryPosition = 0;
		BGGlobals.metal_type_num = 0;
		BGGlobals.buyNowGalleryMetal = null;
	}

	@Test
	public void galleryTabShowsTheDefaultFilterThumbnailsAndATapOpensTheProduct() throws Exception {
		BGGalleryActivity gallery = galleryTab(true);
		assertEquals(DEFAULT_FILTER, server.lastParams(SEARCH).get("filterParameters"));
		assertEquals("1", server.lastParams(SEARCH).get("offset"));
		GridView grid = grid(gallery);
		// The stub's first page holds 20 products.
		assertEquals(20, grid.getAdapter().getCount());
		final ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid);
		// Each thumbnail's tag holds its image URL.
		assertTrue(((String) first.getTag()).endsWith("/images/gallery-2001-thumb.png"));
		Wait.until("the first thumbnail", () -> first.getDrawable() instanceof BitmapDrawable);

		// A grid tap opens the product with image id "20011", the product id followed by "1", the
		// same form productInfo builds.
		grid.performItemClick(first, 0, 0);
		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(GalleryInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("product_id"));
		assertEquals("20011", next.getStringExtra("image_id"));
	}

	@Test
	public void sortMenuOpensFourRowsWhoseTapOpensAPickerAndClearWritesTheDefaults() throws Exception {
		BGGallerySortActivity sort = sortScreen();
		assertEquals("Sort", ((TextView) sort.findViewById(R.id.title_text)).getText().toString());
		ListView list = sort.getListView();
		assertEquals(4, list.getAdapter().getCount());
		String[] titles = { "Categories", "Price", "Metals", "Stones" };
		String[] choices = { "(Solitaire, 3 Stone, Pave & Side Stone)", "(300-100000)", "(Platinum)", "(Round Diamonds)" };
		int[] icons = { R.drawable.categories, R.drawable.price, R.drawable.metals, R.drawable.stones };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], text(row, R.id.title_gallary));
			assertEquals(choices[i], text(row, R.id.subtitle_gallary));
			ImageView icon = (ImageView) row.findViewById(R.id.image_gallary);
			// getCreatedFromResId shows which drawable resource the row icon came from.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Simulates picks that differ from the defaults. Clear all must then write "true" for each
		// group's default entries, "false" for the rest, and the default price bounds.
		prefs().edit().putString("Studs", "true").putString("Platinum", "false").putString("Palladium", "true")
				.putString("fromg", "500").commit();
		BGGlobals.gallery_sort_subTitles[2] = "[Palladium]";
		sort.findViewById(R.id.clear_all).performClick();
		assertEquals("(Platinum)", text(sort.getListView().getAdapter().getView(2, null, list), R.id.subtitle_gallary));
		SharedPreferences p = prefs();
		assertEquals("true", p.getString("Solitaire", null));
		assertEquals("false", p.getString("Studs", null));
		assertEquals("true", p.getString("Platinum", null));
		assertEquals("false", p.getString("Palladium", null));
		assertEquals("true", p.getString("Round Diamonds", null));
		assertEquals("300", p.getString("fromg", null));
		assertEquals("100000", p.getString("tog", null));

		// A row tap starts its picker and finishes the sort screen.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(BGGalleryMetals.class.getName(),
				shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sort.isFinishing());
	}

	@Test
	public void categoriesTickIsSavedAndBackShowsTheLabelsOnTheSortScreen() throws Exception {
		// Android restores the picker as the first screen after the app was stopped in the
		// background: it is the first to open the preferences.
		BGGalleryCategories categories = Robolectric.buildActivity(BGGalleryCategories.class).setup().get();
		assertEquals("Categories", ((TextView) categories.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.VISIBLE, categories.findViewById(R.id.studs_layout).getVisibility());
		assertFalse(checkBox(categories, R.id.studs_tick).isChecked());

		// The tap saves "Studs" at once and lowers gallerySortCheck, which @Before raised.
		categories.findViewById(R.id.studs_layout).performClick();
		assertTrue(checkBox(categories, R.id.studs_tick).isChecked());
		assertEquals("true", prefs().getString("Studs", null));
		assertFalse(BGGlobals.gallerySortCheck);

		BGGallerySortActivity back = pressBack(categories, BGGallerySortActivity.class);
		// With only Studs saved as ticked, the subtitle lists just that one label.
		assertEquals("[Studs]", subtitle(back, 0));
	}

	@Test
	public void metalsTickIsSavedAndBackShowsTheLabelsOnTheSortScreen() throws Exception {
		// Row 2 of the sort screen is Metals; White Gold is added after the default Platinum.
		BGGalleryMetals metals = pick(sortScreen(), 2, BGGalleryMetals.class);
		assertEquals("Metals", ((TextView) metals.findViewById(R.id.title_text)).getText().toString());
		metals.findViewById(R.id.WhiteGold_layout).performClick();
		assertEquals("true", prefs().getString("White Gold", null));
		assertEquals("[Platinum, White Gold]", subtitle(pressBack(metals, BGGallerySortActivity.class), 2));
	}

	@Test
	public void stonesTickIsSavedAndBackShowsTheLabelsOnTheSortScreen() throws Exception {
		BGGalleryStone stones = pick(sortScreen(), 3, BGGalleryStone.class);
		assertEquals("Stone Type", ((TextView) stones.findViewById(R.id.title_text)).getText().toString());
		stones.findViewById(R.id.Colored_Stones_layout).performClick();
		assertEquals("true", prefs().getString("Colored Stones", null));
		assertEquals("[Round Diamonds, Colored Stones]", subtitle(pressBack(stones, BGGallerySortActivity.class), 3));
	}

	@Test
	public void priceBackSavesTheRangeAndShowsItOnTheSortScreen() throws Exception {
		// Row 1 is Price, and the picker fills both fields from the current bounds.
		ShowDiamondPriceActivity price = pick(sortScreen(), 1, ShowDiamondPriceActivity.class);
		EditText from = (EditText) price.findViewById(R.id.price_from_diamond);
		EditText to = (EditText) price.findViewById(R.id.price_to_diamond);
		assertEquals("300", from.getText().toString());
		assertEquals("100000", to.getText().toString());
		from.setText("500");
		to.setText("2500");
		// Back saves the typed values under "fromg" and "tog".
		BGGallerySortActivity back = pressBack(price, BGGallerySortActivity.class);
		assertEquals("500", prefs().getString("fromg", null));
		assertEquals("2500", prefs().getString("tog", null));
		assertEquals("(500-2500)", subtitle(back, 1));
	}

	@Test
	public void productInfoShowsTheFirstMetalAndTheMetalPickerSwitchesIt() throws Exception {
		// Product 2001 first shows its first metal, 14K White Gold, and the pictures of that
		// metal.
		GalleryInfoActivity info = productInfo("2001");
		assertEquals("Classic Solitaire Engagement Ring", text(info, R.id.textView_truth_item));
		assertEquals("Prong", text(info, R.id.textView_truth_setting));
		assertEquals("2001", text(info, R.id.textView_truth_product_id));
		assertEquals("4 - 9", text(info, R.id.textView_truth_ring_size));
		assertEquals("14K White Gold", text(info, R.id.textView_truth_type));
		assertEquals("$700", text(info, R.id.textView_truth_price));
		assertTrue(text(info, R.id.textView_truth_des).contains("offered in 14K White Gold, 14K Yellow Gold, Platinum"));
		assertPictures(info, "2001-white");
		for (int id : new int[] { R.id.btnfacebook, R.id.btntwitter, R.id.btnbuy }) {
			assertTrue(info.findViewById(id).hasOnClickListeners());
		}

		// Wheel item 1 is 14K Yellow Gold. This product's price stays $700, and the Buy Now
		// setting becomes "yellow_gold".
		pickMetal(info, 1, DialogInterface.BUTTON_POSITIVE);
		assertEquals("14K Yellow Gold", text(info, R.id.textView_truth_type));
		assertEquals("$700", text(info, R.id.textView_truth_price));
		assertPictures(info, "2001-yellow");
		assertEquals("yellow_gold", BGGlobals.buyNowGalleryMetal);
	}

	@Test
	public void aPictureOpensTheViewerOnTheProductsImagesAndDragsStepThroughThem() throws Exception {
		GalleryInfoActivity info = productInfo("2001");
		// The viewer is started after the tap, so the test polls for the intent.
		info.findViewById(R.id.imageviewtruth2).performClick();
		Intent[] next = new Intent[1];
		Wait.until("the viewer to open", () -> (next[0] = shadowOf(info).getNextStartedActivity()) != null);
		assertEquals(SPDetailImageActivity.class.getName(), next[0].getComponent().getClassName());
		String[] urls = next[0].getStringArrayExtra("completeUrls");
		assertEquals(4, urls.length);
		assertTrue(urls[3].endsWith("/images/gallery-2001-4.png"));
		// The viewer's URLs are also stored in the static BGGlobals.imageList.
		assertEquals(BGGlobals.imageList, Arrays.asList(urls));

		SPDetailImageActivity viewer = Robolectric.buildActivity(SPDetailImageActivity.class, next[0]).setup().get();
		// The second picture was tapped, so the viewer opens on urls[1].
		assertEquals(urls[1], viewer.imageView.mUrl);
		// The viewer ignores a drag within half a second of the last change, so the test first
		// waits past that.
		Thread.sleep(550);
		// A leftward drag from x=300 to x=100 steps forward to urls[2].
		drag(viewer, 300, 100);
		assertEquals(urls[2], viewer.imageView.mUrl);
		Wait.until("the viewer's image", () -> viewer.imageView.mImageView != null);
	}

	@Test
	public void theFilterIsBuiltFromTheSavedKeysAndAGroupWithNoneGetsItsDefaults() throws Exception {
		BGGalleryActivity gallery = galleryTab(true);
		// Every default category is unticked, only Yellow Gold is ticked among metals, and "Round
		// Diamonds" is removed, which leaves the Stones group with no saved entry at all.
		SharedPreferences.Editor e = prefs().edit();
		for (String c : new String[] { "Solitaire", "3 Stone", "Pave & Side Stone" }) {
			e.putString(c, "false");
		}
		e.putString("Studs", "true").putString("Platinum", "false").putString("Yellow Gold", "true")
				.putString("fromg", "500").putString("tog", "3000").remove("Round Diamonds").commit();
		// Back from a picker: the sort screen raised checkflag and the tab is shown again.
		BGGlobals.checkflag = true;
		// The gallery is a child of the tab host, not owned by a controller, so its lifecycle is
		// driven through Instrumentation on the same instance.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(gallery);
		in.callActivityOnStop(gallery);
		in.callActivityOnRestart(gallery);
		in.callActivityOnStart(gallery);
		in.callActivityOnResume(gallery);
		GridView grid = grid(gallery);
		Wait.until("the filtered grid", () -> grid.getAdapter().getCount() == 2);
		assertEquals("{\"Categories\":[\"Studs\"],\"Metals\":[\"Yellow Gold\"],\"Stones\":[\"Round Diamonds\"],"
				+ "\"Price\":{\"pricefrom\":\"500\",\"priceto\":\"3000\"}}",
				server.lastParams(SEARCH).get("filterParameters"));
		// The empty Stones group falls back to its default, which is both sent and saved as
		// "true".
		assertEquals("true", prefs().getString("Round Diamonds", null));
		assertTrue(((String) grid.getAdapter().getView(1, null, grid).getTag()).endsWith("gallery-2603-thumb.png"));
	}

	@Test
	public void loadMoreAppendsTheNextPageUntilAShortPage() throws Exception {
		// A finger works the device, so the screen is in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		BGGalleryActivity gallery = galleryTab(true);
		GridView grid = grid(gallery);
		assertEquals(20, grid.getAdapter().getCount());
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_load));
		// The second page adds 7 products (20 + 7 = 27) and is sent with offset 2.
		Wait.until("the second page", () -> grid.getAdapter().getCount() == 27);
		assertEquals("2", server.lastParams(SEARCH).get("offset"));
		assertEquals(2, BGGlobals.galleryCounter);
		assertTrue(((String) grid.getAdapter().getView(0, null, grid).getTag()).endsWith("gallery-2001-thumb.png"));
		Wait.idleFor(50);
		assertTrue(grid.isInTouchMode());
		// The grid must scroll so that position 20, the first new item, is in view and the top is
		// past position 0.
		assertTrue("the grid lands on the new page", grid.getFirstVisiblePosition() > 0
				&& grid.getFirstVisiblePosition() <= 20 && grid.getLastVisiblePosition() >= 20);

		int hits = server.hits(SEARCH);
		// The last page was short, so another Load must send no search and must not raise the
		// counter.
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_load));
		Wait.idleFor(200);
		assertEquals(hits, server.hits(SEARCH));
		assertEquals(2, BGGlobals.galleryCounter);
	}

	@Test
	public void noMatchShowsTheEmptyTextAndNoServerShowsTheConnectionAlert() throws Exception {
		// The stub has no product priced from 99000 up, and the empty screen has no grid.
		prefs().edit().putString("fromg", "99000").commit();
		BGGalleryActivity empty = galleryTab(true);
		assertEquals("No items match your selection.", text(empty, R.id.emptytext));
		assertNull(grid(empty));

		// The previous base URL is kept and restored, so later tests in the class still reach the
		// stub.
		String base = System.getProperty(BGServiceUrls.BASE_URL_PROPERTY);
		System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		BGGalleryActivity gallery;
		try {
			gallery = galleryTab(false);
			// ProgressDialog is a kind of AlertDialog, so the wait skips it and waits for the
			// connection alert itself.
			Wait.until("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		} finally {
			System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, base);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection available, please try again later.",
				shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The empty text is set after the OK click is handled, so the looper is given time to run
		// it first.
		Wait.idleFor(50);
		assertEquals("Unable To Connect Server", text(gallery, R.id.emptytext));
	}

	@Test
	public void theLastTickCannotBeRemovedAndClearAllKeepsTheFirstEntries() throws Exception {
		BGGalleryMetals metals = pick(sortScreen(), 2, BGGalleryMetals.class);
		// Platinum is the only metal ticked, so unticking it is refused. Select all then clear all
		// leaves Platinum ticked and the others saved as "false".
		metals.findViewById(R.id.Platinum_layout).performClick();
		assertEquals("At least one Metal type must be selected...", ShadowToast.getTextOfLatestToast());
		assertTrue(checkBox(metals, R.id.Platinum_tick).isChecked());
		assertEquals("true", prefs().getString("Platinum", null));
		metals.findViewById(R.id.select_all).performClick();
		assertEquals("true", prefs().getString("Palladium", null));
		assertEquals(View.VISIBLE, metals.findViewById(R.id.clear_all).getVisibility());
		metals.findViewById(R.id.clear_all).performClick();
		assertEquals("false", prefs().getString("Palladium", null));
		assertTrue(checkBox(metals, R.id.Platinum_tick).isChecked());

		BGGalleryStone stones = pick(sortScreen(), 3, BGGalleryStone.class);
		stones.findViewById(R.id.RoundDiamonds_layout).performClick();
		assertEquals("At least one Stone must be selected...", ShadowToast.getTextOfLatestToast());
		assertTrue(checkBox(stones, R.id.RoundDiamonds_tick).isChecked());
		// Raised again so that select all on the stones picker must lower it.
		BGGlobals.gallerySortCheck = true;
		stones.findViewById(R.id.select_all).performClick();
		assertFalse("select all is a changed choice", BGGlobals.gallerySortCheck);

		BGGallerySortActivity sort = sortScreen();
		// Only Pave & Side Stone stays selected, so its tap is refused.
		prefs().edit().putString("Solitaire", "false").putString("3 Stone", "false").commit();
		BGGalleryCategories categories = pick(sort, 0, BGGalleryCategories.class);
		categories.findViewById(R.id.pave_side_stone_layout).performClick();
		assertEquals("At least one Category must be selected...", ShadowToast.getTextOfLatestToast());
		assertTrue(checkBox(categories, R.id.pave_side_stone_tick).isChecked());
		categories.findViewById(R.id.select_all).performClick();
		// Clear all ticks the default categories again, not just the one that was left: Solitaire
		// is ticked and "3 Stone" is saved as "true".
		categories.findViewById(R.id.clear_all).performClick();
		assertTrue(checkBox(categories, R.id.solitaire_tick).isChecked());
		assertFalse(checkBox(categories, R.id.pendants_tick).isChecked());
		assertEquals("true", prefs().getString("3 Stone", null));
		assertEquals("false", prefs().getString("Pendants", null));
	}

	@Test
	public void priceNeedsBothFieldsWithinZeroToOneHundredThousandInOrder() throws Exception {
		ShowDiamondPriceActivity price = pick(sortScreen(), 1, ShowDiamondPriceActivity.class);
		EditText from = (EditText) price.findViewById(R.id.price_from_diamond);
		EditText to = (EditText) price.findViewById(R.id.price_to_diamond);
		// Refused pairs: reversed, top above 100000, negative, either field empty, and an
		// eleven-digit top.
		String[][] refused = { { "900", "800" }, { "0", "100001" }, { "-1", "500" }, { "", "500" }, { "500", "" },
				{ "500", "99999999999" } };
		for (String[] range : refused) {
			from.setText(range[0]);
			to.setText(range[1]);
			// Cleared each time so that a toast from an earlier pair cannot satisfy this pair's
			// check.
			ShadowToast.reset();
			// dispatchKeyEvent returns true because the picker consumes the refused Back.
			assertTrue(price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals("Please enter valid price range between 0 to 100000...", ShadowToast.getTextOfLatestToast());
			assertFalse(price.isFinishing());
		}
		assertNull(prefs().getString("fromg", null));
		assertNull(shadowOf(price).getNextStartedActivity());
		// Both ends of 0 to 100000 are accepted.
		from.setText("0");
		to.setText("100000");
		pressBack(price, BGGallerySortActivity.class);
		assertEquals("0", prefs().getString("fromg", null));
	}

	@Test
	public void theMetalPickerMapsEachMetalToItsPicturesPriceAndBuyNowSetting() throws Exception {
		GalleryInfoActivity info = productInfo("2003");
		assertEquals("14K White Gold", text(info, R.id.textView_truth_type));
		JsonObject product = productJson("2003");
		// Wheel items 2, 3 and 4 are rose gold, palladium and platinum.
		String[] types = { "14K Rose Gold", "Palladium", "Platinum" };
		String[] settings = { "rose_gold", "palladium", "platinum" };
		for (int i = 0; i < 3; i++) {
			// For example, "rose_gold" becomes "rose", which names both the price field
			// "rose_price" and the pictures "2003-rose".
			String metal = settings[i].replace("_gold", "");
			pickMetal(info, 2 + i, DialogInterface.BUTTON_POSITIVE);
			assertEquals(types[i], text(info, R.id.textView_truth_type));
			assertEquals(product.get(metal + "_price").getAsString(), text(info, R.id.textView_truth_price));
			assertPictures(info, "2003-" + metal);
			assertEquals(settings[i], BGGlobals.buyNowGalleryMetal);
		}
		// The negative button leaves the metal as it was, so Platinum stays.
		pickMetal(info, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Platinum", text(info, R.id.textView_truth_type));

		info.findViewById(R.id.btnbuy).performClick();
		Intent buy = shadowOf(info).getNextStartedActivity();
		// Buy Now passes the product and the chosen setting to the screen it starts.
		assertTrue(buy.getStringExtra("paramselect").startsWith("product_id=2003&setting=platinum&"));
	}

	@Test
	public void dragsWrapAroundAtBothEndsOfTheViewer() throws Exception {
		String[] urls = { server.baseUrl() + "/images/a.png", server.baseUrl() + "/images/b.png",
				server.baseUrl() + "/images/c.png" };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPDetailImageActivity.class);
		intent.putExtra("completeUrls", urls);
		SPDetailImageActivity viewer = Robolectric.buildActivity(SPDetailImageActivity.class, intent).setup().get();
		// currentGalleryPosition starts at 0, and so does the viewer.
		assertEquals(urls[0], viewer.imageView.mUrl);
		// A rightward drag (100 to 300) steps back and a leftward one steps forward. So 0 wraps to
		// 2, 2 wraps to 0, 0 wraps to 2, and 2 steps back to 1.
		int[] expected = { 2, 0, 2, 1 };
		int[][] drags = { { 100, 300 }, { 300, 100 }, { 100, 300 }, { 100, 300 } };
		for (int i = 0; i < drags.length; i++) {
			Thread.sleep(550);
			drag(viewer, drags[i][0], drags[i][1]);
			assertEquals(expected[i], BGGlobals.currentGalleryPosition);
			assertEquals(urls[expected[i]], viewer.imageView.mUrl);
		}
		drag(viewer, 300, 100);
		assertEquals("a second drag within half a second is ignored", 1, BGGlobals.currentGalleryPosition);
	}

	// ------------------------------------------------------------------ helpers

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_READ_WRITE", Context.MODE_PRIVATE);
	}

	/** The tab screen as the splash opens it, with its Gallery tab; waits for the first answer. */
	private static BGGalleryActivity galleryTab(boolean wait) throws Exception {
		// A new tab host is built on each call; its first tab is Gallery.
		BGTabActivity tabs = Robolectric.buildActivity(BGTabActivity.class).setup().get();
		BGGalleryActivity gallery = (BGGalleryActivity) tabs.getCurrentActivity();
		if (wait) {
			// Stops on either outcome, the empty text or a filled grid, so the same wait serves
			// both. With wait false it returns at once.
			Wait.until("the gallery search", () -> gallery.findViewById(R.id.emptytext) != null
					|| grid(gallery).getAdapter().getCount() > 0);
		}
		return gallery;
	}

	private static GridView grid(Activity gallery) {
		return (GridView) gallery.findViewById(R.id.gallery_grid_view);
	}

	/** The sort screen as the Gallery tab's Sort menu opens it. */
	private static BGGallerySortActivity sortScreen() throws Exception {
		BGGalleryActivity gallery = galleryTab(true);
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_quit));
		return follow(gallery, BGGallerySortActivity.class);
	}

	/** The service's product info, as the product screen gets it. */
	private static JsonObject productJson(String id) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/service/gallery/product?product_id=" + id)
				.openConnection();
		// POST, with the product id in the query string, and the body is parsed with Gson.
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps a row of the sort screen and opens the picker it starts. */
	private static <T extends Activity> T pick(BGGallerySortActivity sort, int row, Class<T> type) {
		ListView list = sort.getListView();
		// The row index is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return follow(sort, type);
	}

	private static <T extends Activity> T pressBack(Activity screen, Class<T> type) {
		// dispatchKeyEvent goes through the activity's own key handling, and it must report Back
		// as consumed.
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.isFinishing());
		return follow(screen, type);
	}

	private static String subtitle(BGGallerySortActivity sort, int row) {
		ListView list = sort.getListView();
		return text(list.getAdapter().getView(row, null, list), R.id.subtitle_gallary);
	}

	/** The product screen as a grid tap opens it, once the product info is shown. */
	private static GalleryInfoActivity productInfo(String productId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryInfoActivity.class);
		intent.putExtra("product_id", productId);
		intent.putExtra("image_id", productId + "1");
		GalleryInfoActivity info = Robolectric.buildActivity(GalleryInfoActivity.class, intent).setup().get();
		Wait.until("the product info", () -> text(info, R.id.textView_truth_item).length() > 0);
		return info;
	}

	/** Opens the metal picker, turns its wheel to item and presses the given button. */
	private static void pickMetal(GalleryInfoActivity info, int item, int button) throws Exception {
		info.findViewById(R.id.button_select_metal_type).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		assertEquals("Select Metal Type", shadowOf(picker).getTitle().toString());
		// The wheel is found by walking the dialog's view tree.
		find(picker.getWindow().getDecorView(), WheelView.class).setCurrentItem(item);
		picker.getButton(button).performClick();
		// Gives the dialog time to close and the screen time to show the new metal.
		Wait.idleFor(50);
		assertFalse(picker.isShowing());
	}

	/** The three pictures show the given product-metal images ("2001-white" ...). */
	private static void assertPictures(GalleryInfoActivity info, String productMetal) throws Exception {
		int[] ids = { R.id.imageviewtruth1, R.id.imageviewtruth2, R.id.imageviewtruth3 };
		for (int k = 0; k < 3; k++) {
			ImageView picture = (ImageView) info.findViewById(ids[k]);
			// The tag is used as the failure message, so a wrong URL is shown. For k=0 and
			// "2001-white" the URL must end in "gallery-2001-white-1.png".
			assertTrue((String) picture.getTag(), ((String) picture.getTag())
					.endsWith("/images/gallery-" + productMetal + "-" + (k + 1) + ".png"));
			Wait.until("picture " + (k + 1), () -> picture.getDrawable() instanceof BitmapDrawable);
		}
	}

	/** A one-finger horizontal drag on the viewer. */
	private static void drag(Activity viewer, int fromX, int toX) {
		// All four events share the down time t and come 20 ms apart at y=400. The middle move
		// goes to the midpoint, so 300 to 100 passes through 200.
		long t = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 400, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static CheckBox checkBox(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	/**
	 * Depth-first in child order; returns the first match, the root included, or null when none is
	 * found.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
