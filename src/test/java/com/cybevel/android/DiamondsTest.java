/*
 * Robolectric tests for the Diamonds tab run its list, sort screen and six filter editors against
 * a local StoreServer stub. They check what each screen shows and what filter JSON and page offset
 * reach the search endpoint. Before every test, reset() clears the shared preferences and puts the
 * static sort state in BGGlobals back to its defaults, because that state outlives each activity.
 * Helpers open screens the way the app does: openList builds a tab host first, and backToSort
 * presses Back and builds the activity that was asked for. waitLoaded blocks until the latest
 * progress dialog closes, so assertions see the reply.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.BGUtils;
import com.cybevel.stubs.StoreServer;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Diamonds tab: the search list, the sort screen and the six filter screens. */
@RunWith(RobolectricTestRunner.class)
public class DiamondsTest {

	/**
	 * Path of the search endpoint, used as a key into the stub's record of requests: lastParams
	 * gives the parameters of the latest request to it, and hits counts those requests.
	 */
	static final String SEARCH = "/service/diamonds/search";
	/**
	 * Shared by every test in the class; it is started once before the first test and stopped
	 * after the last.
	 */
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
	public void freshState() {
		// BGGlobals fields are static, so without this a value left by one test would reach the
		// next.
		reset();
	}

	/** A fresh install: nothing saved, the shared sort state at its defaults. */
	static void reset() {
		// commit writes synchronously, so the cleared preferences are in place before any screen
		// reads them.
		prefs().edit().clear().commit();
		BGGlobals.diamondSortString = null;
		// The first search of a fresh list is expected to send offset "1".
		BGGlobals.diamondCounter = 1;
		BGGlobals.checkDiamondFlag = true;
		BGGlobals.diamondSortCheck = false;
		BGGlobals.sleepCheckDiamond = false;
		BGGlobals.refetchDiamonds = false;
		BGGlobals.moreCheck = false;
		// One subtitle per sort row, in row order: Type, Shape, Carat, Color, Clarity, Price.
		// These are the same strings the sort screen must show again after clear all.
		BGGlobals.diamond_sort_subTitles = new String[] { "(Elm Stone Signature)", "(Round)", "(0.23-20.56)", "(D-J)",
				"(IF-SI2)", "(300-100000)" };
		// Carat bounds keep two whole digits, as the carat wheels show them ("00.23"); the
		// subtitle above has no leading zero.
		BGGlobals.minCaratRange = "00.23";
		BGGlobals.maxCaratRange = "20.56";
		BGGlobals.minPriceRange = "300";
		BGGlobals.maxPriceRange = "100000";
	}

	@Test
	public void diamondsTabListsTheMatchesOfTheSavedFilter() throws Exception {
		BGTabActivity tabs = Robolectric.buildActivity(BGTabActivity.class).setup().get();
		// Tab index 1 is Diamonds; the tab host starts the list as its current child activity.
		tabs.getTabHost().setCurrentTab(1);
		BGDiamondsActivity list = (BGDiamondsActivity) tabs.getCurrentActivity();
		waitLoaded();

		JSONObject f = lastFilter();
		assertEquals("[\"Elm Stone Signature\"]", f.getJSONArray("Type").toString());
		assertEquals("[\"Round\"]", f.getJSONArray("Shape").toString());
		// Carat and price go out as numbers, colour and clarity as wheel indexes. So "0 6" for
		// colour is D to J (D=0, E=1, F=2, G=3, H=4, I=5, J=6), and for clarity it is IF to SI2
		// (IF=0, VVS1=1, … SI1=5, SI2=6).
		assertEquals("0.23 20.56|0 6|0 6|300 100000", range(f, "Carat", "carat") + "|" + range(f, "Color", "color")
				+ "|" + range(f, "Clarity", "clarity") + "|" + range(f, "Price", "price"));
		assertEquals("1", server.lastParams(SEARCH).get("offset"));

		ListView rows = (ListView) list.findViewById(R.id.list);
		// The stub answers a first page with 50 matches; rowCount leaves out the load-more footer.
		assertEquals(50, rowCount(rows));
		// Passing a null convertView makes the adapter build a new row view.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Type: Elm Stone Signature|Shape:Round|Carat:1.68|Color:G|Clarity:SI1|Price:$9,002",
				text(row, R.id.type, R.id.shape, R.id.carat, R.id.color, R.id.clarity, R.id.price));
		final ImageView thumbnail = (ImageView) row.findViewById(R.id.item_image);
		// The thumbnail is set after the row is built, so the check waits for a drawable instead
		// of asserting at once.
		Wait.until("the thumbnail", () -> thumbnail.getDrawable() != null);

		Menu menu = new RoboMenu(list);
		// The item titled "Sort" has the id menu_quit; the Sort tests open the sort screen through
		// that id.
		list.onCreateOptionsMenu(menu);
		assertEquals("Refresh", menu.findItem(R.id.menu_refresh).getTitle().toString());
		assertEquals("Sort", menu.findItem(R.id.menu_quit).getTitle().toString());
	}

	/** The News tab raises the Diamonds keep-the-list flag before Diamonds has any list. */
	@Test
	public void diamondsTabOpenedAfterNewsListsTheMatches() throws Exception {
		BGTabActivity tabs = Robolectric.buildActivity(BGTabActivity.class).setup().get();
		tabs.getTabHost().setCurrentTab(2);
		// Tab index 2 is News; showing it must raise this flag, and the Diamonds tab opened
		// afterwards must still search and show a full page with its footer.
		assertTrue(BGGlobals.sleepCheckDiamond);
		tabs.getTabHost().setCurrentTab(1);
		BGDiamondsActivity list = (BGDiamondsActivity) tabs.getCurrentActivity();
		waitLoaded();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(50, rowCount(rows));
		assertEquals(1, rows.getFooterViewsCount());
	}

	@Test
	public void noMatchShowsTheEmptyScreenAndNoServerTheAlertThenUnableToConnect() throws Exception {
		// "fromd" and "tod" are the saved price bounds; the stub has no match between 300 and 301.
		prefs().edit().putString("fromd", "300").putString("tod", "301").commit();
		BGDiamondsActivity list = openList().get();
		assertEquals("No items match your selection.", text(list, R.id.emptytext));

		// Nothing listens on port 1, so the search fails to connect. The finally block puts the
		// stub's URL back even if opening throws, so later tests still reach the server.
		System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		try {
			list = openList().get();
		} finally {
			System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, server.baseUrl());
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection available, please try again later.",
				shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The empty text is set after the alert's OK button is handled, so the main looper is run
		// until idle before checking it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unable To Connect Server", text(list, R.id.emptytext));
	}

	@Test
	public void sortMenuOpensTheSixFilterRowsAndClearRestoresTheDefaults() throws Exception {
		BGDiamondsActivity list = openList().get();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_quit));
		// Robolectric records the started intent instead of launching it; the sort screen is then
		// built from that intent.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(BGDiamondSortActivity.class.getName(), open.getComponent().getClassName());

		BGDiamondSortActivity sort = Robolectric.buildActivity(BGDiamondSortActivity.class, open).setup().get();
		assertEquals("Sort", text(sort, R.id.title_text));
		String defaults = "[(Elm Stone Signature), (Round), (0.23-20.56), (D-J), (IF-SI2), (300-100000)]";
		assertEquals(defaults, java.util.Arrays.toString(subtitles(sort)));
		Class<?>[] editors = { ShowDiamondTypesActivity.class, ShowDiamondShapesActivity.class,
				ShowDiamondCaratActivity.class, ShowDiamondColorActivity.class, ShowDiamondClarityActivity.class,
				Diamond_PriceActivity.class };
		String[] titles = { "Type", "Shape", "Carat", "Color", "Clarity", "Price" };
		ListView rows = sort.getListView();
		assertEquals(6, rows.getAdapter().getCount());
		// Row i must show titles[i] and an icon, and a tap on its layout must start editors[i].
		// Each getNextStartedActivity call takes that intent off the queue.
		for (int i = 0; i < 6; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(titles[i], text(row, R.id.title_diamond));
			assertNotNull(((ImageView) row.findViewById(R.id.image_diamond)).getDrawable());
			row.findViewById(R.id.diamond_layout).performClick();
			assertEquals(editors[i].getName(), shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
		}
		// A row tap finishes the sort screen as well as starting the editor.
		assertTrue(sort.isFinishing());

		// As a changed type and price leave them:
		prefs().edit().putString("Elm Stone Blue", "true").putString("tod", "2000").commit();
		BGGlobals.diamond_sort_subTitles[0] = "[Elm Stone Signature, Elm Stone Blue]";
		BGGlobals.diamond_sort_subTitles[5] = "(300-2000)";
		sort.findViewById(R.id.clear_all).performClick();
		assertEquals(defaults, java.util.Arrays.toString(subtitles(sort)));
		// BGUtils.DiamondTypes holds the four type keys, and only the first is saved as "true".
		// saved() gives "" for a key that is missing.
		assertEquals("true false false false", saved(BGUtils.DiamondTypes));
		assertEquals("true false", saved("Round", "Marquise"));
		// The carat bound is saved with its leading zero ("00.23"), and colour and clarity bounds
		// are saved as wheel indexes.
		assertEquals("00.23 20.56 0 6 0 6 300 100000",
				saved("caratFrom", "caratTo", "colorFrom", "colorTo", "clarityFrom", "clarityTo", "fromd", "tod"));
	}

	@Test
	public void typeAndShapeTicksBecomeTheSubtitlesAndTheNextSearch() throws Exception {
		prefs().edit().putString("Elm Stone Signature", "true").putString("Round", "true").commit();
		ShowDiamondTypesActivity types = Robolectric.buildActivity(ShowDiamondTypesActivity.class).setup().get();
		assertEquals("Types", text(types, R.id.title_text));
		assertTrue(((CheckBox) types.findViewById(R.id.Brian_Gavin_Signature_tick)).isChecked());
		// A tap on a row's layout toggles its tick and writes "true" at once under the type's
		// display name.
		types.findViewById(R.id.Brian_Gavin_Select_layout).performClick();
		assertTrue(((CheckBox) types.findViewById(R.id.Brian_Gavin_Select_tick)).isChecked());
		assertEquals("true", prefs().getString("Elm Stone Select", ""));
		BGDiamondSortActivity sort = backToSort(types);
		// A changed choice shows as a bracketed list, while the default subtitle uses parentheses.
		assertEquals("[Elm Stone Signature, Elm Stone Select]", subtitles(sort)[0]);

		ShowDiamondShapesActivity shapes = Robolectric.buildActivity(ShowDiamondShapesActivity.class).setup().get();
		shapes.findViewById(R.id.Oval_layout).performClick();
		sort = backToSort(shapes);
		assertEquals("[Round, Oval]", subtitles(sort)[1]);
		assertEquals("[Elm Stone Signature, Elm Stone Select]", subtitles(sort)[0]);

		// The list's search reads the ticks from the preferences, so both choices must appear in
		// the filter it sends.
		openList();
		JSONObject f = lastFilter();
		assertEquals("[\"Elm Stone Signature\",\"Elm Stone Select\"]", f.getJSONArray("Type").toString());
		assertEquals("[\"Round\",\"Oval\"]", f.getJSONArray("Shape").toString());
	}

	@Test
	public void caratWheelsEditFromAndToAndBackSaves() throws Exception {
		ShowDiamondCaratActivity carat = carat("00.23", "20.56");
		// caratWheel sets the whole part and deccaratWheel the hundredths: 1 and 50 give "01.50".
		wheel(carat, R.id.caratWheel).setCurrentItem(1);
		wheel(carat, R.id.deccaratWheel).setCurrentItem(50);
		// Tapping the "to" layout points the wheels at the upper bound. Whole part 3 keeps its
		// .56, giving "03.56".
		carat.findViewById(R.id.carat_to_layout_diamond).performClick();
		wheel(carat, R.id.caratWheel).setCurrentItem(3);
		assertEquals("01.50|03.56", text(carat, R.id.carat_from_diamond, R.id.carat_to_diamond));

		BGDiamondSortActivity sort = backToSort(carat);
		// The edited lower bound is saved as "1.5" and the untouched upper bound as "03.56"; the
		// subtitle shows 1.5 to 3.56.
		assertEquals("1.5 03.56", saved("caratFrom", "caratTo"));
		assertEquals("(1.5-3.56)", subtitles(sort)[2]);
	}

	@Test
	public void colourAndClarityWheelsEditTheRangeAndBackSavesIndexes() throws Exception {
		Activity color = filter(ShowDiamondColorActivity.class, "FROMCOLOR", "D", "TOCOLOR", "J");
		// Index 2 is F and index 4 is H, so the subtitle reads F to H and the saved values are the
		// indexes "2 4".
		wheel(color, R.id.colorWheel).setCurrentItem(2);
		color.findViewById(R.id.color_to_layout_diamond).performClick();
		wheel(color, R.id.colorWheel).setCurrentItem(4);
		assertEquals("F|H", text(color, R.id.color_from_diamond, R.id.color_to_diamond));
		assertEquals("(F-H)", subtitles(backToSort(color))[3]);
		assertEquals("2 4", saved("colorFrom", "colorTo"));

		Activity clarity = filter(ShowDiamondClarityActivity.class, "FROMCLARITY", "IF", "TOCLARITY", "SI2");
		// Clarity index 1 is VVS1 and 5 is SI1.
		wheel(clarity, R.id.clarityWheel).setCurrentItem(1);
		clarity.findViewById(R.id.clairity_to_layout_diamond).performClick();
		wheel(clarity, R.id.clarityWheel).setCurrentItem(5);
		assertEquals("(VVS1-SI1)", subtitles(backToSort(clarity))[4]);
		assertEquals("1 5", saved("clarityFrom", "clarityTo"));
	}

	@Test
	public void priceBackSavesTheTwoNumbers() throws Exception {
		// Opened with the default bounds, after which 500 and 2000 are typed over them.
		Activity price = price("300", "100000", "500", "2000");
		assertEquals("(500-2000)", subtitles(backToSort(price))[5]);
		assertEquals("500 2000", saved("fromd", "tod"));
	}

	@Test
	public void aFullPageAddsTheFooterWhichAppendsTheNextPageAndRefreshStartsAgain() throws Exception {
		BGDiamondsActivity list = openList().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// A full page of 50 rows brings the load-more footer.
		assertEquals(50, rowCount(rows));
		assertEquals(1, rows.getFooterViewsCount());

		list.findViewById(R.id.loadmoretext).performClick();
		waitLoaded();
		assertEquals("2", server.lastParams(SEARCH).get("offset"));
		rows = (ListView) list.findViewById(R.id.list);
		// The stub's second page has 17 rows (50 + 17 = 67). Because that page is short, the
		// footer is taken away.
		assertEquals(67, rowCount(rows));
		assertEquals(0, rows.getFooterViewsCount());

		// Refresh starts again at offset 1 with a full first page and the footer back.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		waitLoaded();
		assertEquals("1", server.lastParams(SEARCH).get("offset"));
		rows = (ListView) list.findViewById(R.id.list);
		assertEquals(50, rowCount(rows));
		assertEquals(1, rows.getFooterViewsCount());
	}

	@Test
	public void comingBackWithAChangedFilterRestartsAtPageOneAndOtherwiseKeepsThePages() throws Exception {
		ActivityController<BGDiamondsActivity> c = openList();
		c.get().findViewById(R.id.loadmoretext).performClick();
		waitLoaded();
		int searches = server.hits(SEARCH);

		// A stop and restart with nothing changed must keep the loaded pages and send no search.
		// idleFor gives any search time to start before the count is checked.
		c.pause().stop().restart().start().resume();
		Wait.idleFor(300);
		assertEquals(searches, server.hits(SEARCH));
		assertEquals(67, rowCount((ListView) c.get().findViewById(R.id.list)));

		// A new top price makes the next resume search again from offset 1. The stub has 12
		// matches up to 5000, a short page, so there is no footer.
		prefs().edit().putString("tod", "5000").commit();
		c.pause().stop().restart().start().resume();
		waitLoaded();
		assertEquals(searches + 1, server.hits(SEARCH));
		assertEquals("1", server.lastParams(SEARCH).get("offset"));
		assertEquals("300 5000", range(lastFilter(), "Price", "price"));
		ListView rows = (ListView) c.get().findViewById(R.id.list);
		assertEquals(12, rowCount(rows));
		assertEquals(0, rows.getFooterViewsCount());
	}

	/** A page, then a failure, still on the way when the list is closed. AsyncTasks run one after another. */
	@Test
	public void aReplyArrivingAfterTheListIsClosedIsDropped() throws Exception {
		ActivityController<BGDiamondsActivity> c = openList();
		c.get().findViewById(R.id.loadmoretext).performClick();
		// The load-more request is still on the way when this list is destroyed. reset() then puts
		// the static state back as a new test would start.
		c.pause().stop().destroy();
		reset();
		// The URL is switched only around resume, when this list's search is expected to be sent;
		// that search fails after the list is destroyed.
		c = Robolectric.buildActivity(BGDiamondsActivity.class).create().start().postCreate(null);
		System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		try {
			c.resume();
		} finally {
			System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, server.baseUrl());
		}
		c.pause().stop().destroy();
		reset();
		// A new list must still show a normal first page of 50 rows, unaffected by either late
		// reply.
		assertEquals(50, rowCount((ListView) openList().get().findViewById(R.id.list)));
	}

	/** Select all and clear all drop a pending refetch of the same filter, as a row tap does. */
	@Test
	public void selectAllAndClearAllDropThePendingSortCheck() throws Exception {
		Activity[] screens = { Robolectric.buildActivity(ShowDiamondTypesActivity.class).setup().get(),
				Robolectric.buildActivity(ShowDiamondShapesActivity.class).setup().get() };
		for (Activity screen : screens) {
			for (int button : new int[] { R.id.select_all, R.id.clear_all }) {
				// Raised before each click so that each of the four button clicks must lower it on
				// its own.
				BGGlobals.diamondSortCheck = true;
				screen.findViewById(button).performClick();
				assertFalse(BGGlobals.diamondSortCheck);
			}
		}
	}

	@Test
	public void atLeastOneTypeAndOneShapeStaySelected() throws Exception {
		// Only one type is saved as selected, so a tap that would untick it is refused with a
		// toast. Both the tick and the preference stay as they were.
		prefs().edit().putString("Elm Stone Signature", "true").commit();
		ShowDiamondTypesActivity types = Robolectric.buildActivity(ShowDiamondTypesActivity.class).setup().get();
		types.findViewById(R.id.Brian_Gavin_Signature_layout).performClick();
		assertEquals("At least one Type must be selected...", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) types.findViewById(R.id.Brian_Gavin_Signature_tick)).isChecked());
		assertEquals("true", prefs().getString("Elm Stone Signature", ""));

		ShowDiamondShapesActivity shapes = Robolectric.buildActivity(ShowDiamondShapesActivity.class).setup().get();
		// Select all shows the clear_all button. Clear all then leaves only the first shape
		// ticked, which is why Round stays "true" and Marquise becomes "false".
		shapes.findViewById(R.id.select_all).performClick();
		assertTrue(((CheckBox) shapes.findViewById(R.id.Marquise_tick)).isChecked());
		assertEquals(View.VISIBLE, shapes.findViewById(R.id.clear_all).getVisibility());
		shapes.findViewById(R.id.clear_all).performClick();
		assertFalse(((CheckBox) shapes.findViewById(R.id.Marquise_tick)).isChecked());
		assertEquals("true false", saved("Round", "Marquise"));
		shapes.findViewById(R.id.Round_layout).performClick();
		assertEquals("At least one Shape must be selected...", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) shapes.findViewById(R.id.Round_tick)).isChecked());

		// With every type switched off, the search falls back to the first one and saves it.
		prefs().edit().putString("Elm Stone Signature", "false").commit();
		openList();
		assertEquals("[\"Elm Stone Signature\"]", lastFilter().getJSONArray("Type").toString());
		assertEquals("true", prefs().getString("Elm Stone Signature", ""));
	}

	@Test
	public void backRefusesAReversedOrIncompleteRange() throws Exception {
		// Carat and clarity refuse a range whose bounds are equal, and colour refuses a reversed
		// one. An equal colour range, G to G, is accepted.
		ShowDiamondCaratActivity carat = carat("01.50", "01.50");
		assertRefused(carat, "Please select a valid range...");

		Activity color = filter(ShowDiamondColorActivity.class, "FROMCOLOR", "H", "TOCOLOR", "E");
		assertRefused(color, "Please select a valid range...");
		color = filter(ShowDiamondColorActivity.class, "FROMCOLOR", "G", "TOCOLOR", "G");
		assertEquals("(G-G)", subtitles(backToSort(color))[3]);

		Activity clarity = filter(ShowDiamondClarityActivity.class, "FROMCLARITY", "VS1", "TOCLARITY", "VS1");
		assertRefused(clarity, "Please select a valid range...");

		String message = "Please enter valid price range between 0 to 100000...";
		// Refused in turn: a top above 100000, a reversed range, an empty field, and an
		// eleven-digit top.
		assertRefused(price("300", "100000", "500", "100001"), message);
		assertRefused(price("300", "100000", "2000", "500"), message);
		assertRefused(price("300", "100000", "", "500"), message);
		assertRefused(price("300", "100000", "500", "99999999999"), message);
		// None of the refused attempts may save a price.
		assertNull(prefs().getString("fromd", null));
	}

	@Test
	public void caratWheelsClampToTheSmallestAndLargestStones() throws Exception {
		ShowDiamondCaratActivity carat = carat("05.10", "07.80");
		// With whole part 0 the hundredths cannot go below .23, so the old .10 becomes "00.23".
		// The hundredths wheel then starts at 23, so index 7 gives 23 + 7 = .30.
		wheel(carat, R.id.caratWheel).setCurrentItem(0);
		assertEquals("00.23", text(carat, R.id.carat_from_diamond));
		wheel(carat, R.id.deccaratWheel).setCurrentItem(7);
		assertEquals("00.30", text(carat, R.id.carat_from_diamond));

		carat.findViewById(R.id.carat_to_layout_diamond).performClick();
		// With whole part 20 the old .80 is cut to the largest stone, "20.56". The hundredths
		// wheel stops at 56, so asking for item 80 leaves it on 56.
		wheel(carat, R.id.caratWheel).setCurrentItem(20);
		assertEquals("20.56", text(carat, R.id.carat_to_diamond));
		wheel(carat, R.id.deccaratWheel).setCurrentItem(80);
		assertEquals(56, wheel(carat, R.id.deccaratWheel).getCurrentItem());
		assertEquals("20.56", text(carat, R.id.carat_to_diamond));
	}

	// ---------------------------------------------------------------- helpers

	static SharedPreferences prefs() {
		// The preferences file the app's screens read and write.
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_READ_WRITE", Context.MODE_PRIVATE);
	}

	/** The Diamonds tab's activity, started as the tab host starts it, after its search. */
	static ActivityController<BGDiamondsActivity> openList() throws Exception {
		// The list runs as a child of the tab host, so one is built first when none exists. The
		// list itself is then built on its own with a plain intent.
		if (BGTabActivity.getInstance() == null) {
			Robolectric.buildActivity(BGTabActivity.class).setup();
		}
		ActivityController<BGDiamondsActivity> c = Robolectric.buildActivity(BGDiamondsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BGDiamondsActivity.class));
		c.create().start().postCreate(null).resume();
		waitLoaded();
		return c;
	}

	/** Runs the main looper until the latest progress dialog has been dismissed. */
	static void waitLoaded() throws Exception {
		// This takes the latest dialog at the moment of the call, so the search must already have
		// shown its progress dialog; the wait then polls until that dialog is no longer showing.
		final Dialog progress = ShadowDialog.getLatestDialog();
		Wait.until("the reply", () -> !progress.isShowing());
	}

	/** The saved values of the keys, joined by spaces. */
	static String saved(String... keys) {
		StringBuilder out = new StringBuilder();
		for (String key : keys) {
			// A missing key adds an empty string, so two spaces in a row mark an unsaved value.
			out.append(out.length() == 0 ? "" : " ").append(prefs().getString(key, ""));
		}
		return out.toString();
	}

	static JSONObject lastFilter() throws Exception {
		// The filter is sent as a JSON string in the "filterParameters" parameter.
		return new JSONObject(server.lastParams(SEARCH).get("filterParameters"));
	}

	private static String range(JSONObject f, String key, String prefix) throws Exception {
		JSONObject r = f.getJSONObject(key);
		// For example, key "Carat" with prefix "carat" reads the fields "caratfrom" and "caratto".
		return r.getString(prefix + "from") + " " + r.getString(prefix + "to");
	}

	private static int rowCount(ListView rows) {
		// The adapter's count includes the footer view, so it is subtracted to count only the
		// rows.
		return rows.getAdapter().getCount() - rows.getFooterViewsCount();
	}

	/** The texts of the views, joined by "|". */
	static String text(View root, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			out.append(out.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
		}
		return out.toString();
	}

	static String text(Activity activity, int... ids) {
		// Searching from the decor view finds ids anywhere in the activity's window.
		return text(activity.getWindow().getDecorView(), ids);
	}

	private static String[] subtitles(BGDiamondSortActivity sort) {
		ListView rows = sort.getListView();
		// The sort screen always has six rows, so a fixed size is used.
		String[] out = new String[6];
		for (int i = 0; i < 6; i++) {
			out[i] = text(rows.getAdapter().getView(i, null, rows), R.id.subtitle_diamond);
		}
		return out;
	}

	private static WheelView wheel(Activity a, int id) {
		return (WheelView) a.findViewById(id);
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly with a single key-down event, which is where the filter screens
		// handle Back.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Presses Back on a filter screen and opens the sort screen it asks for. */
	private static BGDiamondSortActivity backToSort(Activity filter) {
		back(filter);
		assertTrue(filter.isFinishing());
		Intent next = shadowOf(filter).getNextStartedActivity();
		assertEquals(BGDiamondSortActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BGDiamondSortActivity.class, next).setup().get();
	}

	private static void assertRefused(Activity filter, String toast) {
		back(filter);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A refused Back shows the toast, keeps the screen open and starts nothing.
		assertFalse(filter.isFinishing());
		assertNull(shadowOf(filter).getNextStartedActivity());
	}

	/** A wheel screen opened as a sort row opens it, with its from and to extras. */
	private static Activity filter(Class<? extends Activity> type, String fromKey, String from, String toKey,
			String to) {
		// The extras carry the range the sort row passes in, under the key names each editor
		// reads.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(fromKey, from).putExtra(toKey, to);
		return Robolectric.buildActivity(type, in).setup().get();
	}

	private static ShowDiamondCaratActivity carat(String from, String to) {
		return (ShowDiamondCaratActivity) filter(ShowDiamondCaratActivity.class, "FROMCARAT", from, "TOCARAT", to);
	}

	/** The price screen opened from the sort row, with the two numbers then typed in. */
	private static Activity price(String from, String to, String typedFrom, String typedTo) {
		// The text is set after setup, so the typed values replace whatever the screen filled in
		// from the extras.
		Activity price = filter(Diamond_PriceActivity.class, "FROMPRICE", from, "TOPRICE", to);
		((EditText) price.findViewById(R.id.price_from_diamond)).setText(typedFrom);
		((EditText) price.findViewById(R.id.price_to_diamond)).setText(typedTo);
		return price;
	}
}
