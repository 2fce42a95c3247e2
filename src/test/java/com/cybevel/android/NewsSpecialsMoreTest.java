/*
 * Runs the News, Specials and More tabs of BGTabActivity, and the screens their rows open, under
 * Robolectric against a StoreServer started once for the class. Most tests build the tab screen
 * through tab, click a row or button, then read the started Intent with next or build that screen
 * with open, which first checks its class. next consumes started intents in order, so each click
 * must be matched by exactly one next or open call. Server failure is brought about by pointing
 * the BGServiceUrls.BASE_URL_PROPERTY system property at port 1 on the local host, then setting it
 * back to the server's URL in a finally block so later loads reach the server again.
 */
package com.cybevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cybevel.responseVO.BGNewsResponse;
import com.cybevel.responseVO.BGSpecialResponse;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.stubs.StoreServer;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.http.AccessToken;

/**
 * The News, Specials and More tabs and the screens they open, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSpecialsMoreTest {

	/**
	 * Started once for the class; hit counts grow across tests, so tests compare against a count
	 * taken first, or only ask for more than zero.
	 */
	private static StoreServer server;
	/**
	 * Set by tab and by tests that build the tab screen themselves, so the tab title can be read
	 * after switching.
	 */
	private BGTabActivity tabs;

	@BeforeClass
	public static void startServer() {
		server = StoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void reset() {
		// The splash screen sets the cache directory in the app; the specials' pictures use it.
		BGGlobals.CACHE_DIRECTORY = RuntimeEnvironment.getApplication().getCacheDir();
		// BGGlobals fields are static, so a screen width left by an earlier test would carry into
		// the next one without this reset.
		BGGlobals.screen_width = 0;
	}

	@Test
	public void newsTabListsTheNewsRefreshesAndOpensAnItem() throws Exception {
		// Taken before the tab opens; the tab's first load and the refresh below should add
		// exactly two.
		int before = server.hits("/service/news");
		// Tab index 2 is News.
		BGNewsSection news = tab(2, BGNewsSection.class);
		ListView list = (ListView) news.findViewById(R.id.listView_news_section);
		Wait.until("the news", () -> list.getAdapter() != null);
		assertEquals("News", tabs.getTitle().toString());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2012-03-12", text(row, R.id.textView_news_section_3));
		assertEquals("Spring Diamond Event", text(row, R.id.textView_news_section_1));
		assertEquals("Selected Elm Stone Signature diamonds at event prices all month.", text(row, R.id.textView_news_section_2));

		// A RoboMenu with the news screen as its context; onPrepareOptionsMenu fills it, so the
		// Refresh item can be looked up by id.
		Menu menu = new RoboMenu(news);
		news.onPrepareOptionsMenu(menu);
		assertEquals("Refresh", menu.findItem(R.id.menu_refresh).getTitle().toString());
		ListAdapter first = list.getAdapter();
		assertTrue(news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh)));
		// The refresh installs a new adapter rather than changing the old one, so a different
		// adapter object marks the reload as done.
		Wait.until("the news again", () -> list.getAdapter() != first);
		assertEquals(before + 2, server.hits("/service/news"));

		row = list.getAdapter().getView(0, null, list);
		// The click lands on the row's inner layout, which starts NewsDetail; open builds it from
		// that intent so its extras reach it.
		row.findViewById(R.id.linearlayout_news_section).performClick();
		NewsDetail detail = open(NewsDetail.class);
		View content = detail.findViewById(android.R.id.content);
		assertEquals("Spring Diamond Event", text(content, R.id.textView_news_detail_1));
		assertEquals("Selected Elm Stone Signature diamonds at event prices all month.", text(content, R.id.textView_news_detail_2));
		// The detail screen shows the full time, where the list row showed only the date.
		assertEquals("2012-03-12 09:00:00", text(content, R.id.textView_news_detail_3));
	}

	@Test
	public void specialsTabShowsOneRowPerSpecialAndRefreshRebuildsThem() throws Exception {
		// Tab index 3 is the table-based Specials screen.
		BGNewSpecialActivity specials = tab(3, BGNewSpecialActivity.class);
		TableLayout table = (TableLayout) specials.findViewById(R.id.tblLayout);
		Wait.until("the specials", () -> table.getChildCount() > 0);
		assertEquals("Specials", tabs.getTitle().toString());
		// Four TableRows, one per special in the server's reply.
		assertEquals(4, table.getChildCount());

		// Each TableRow holds a single child, the view for one special.
		View row = ((TableRow) table.getChildAt(0)).getChildAt(0);
		assertEquals("Classic Solitaire Engagement Ring", text(row, R.id.textView_name));
		assertTrue(text(row, R.id.textView_desc).startsWith("Was $"));
		assertTrue(text(row, R.id.textView_price).startsWith("$"));
		assertPicture(row, "/images/gallery-2001-thumb.png");

		row.findViewById(R.id.buttonbuy).performClick();
		Intent buy = next();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// Only the product path is checked here; buyLinksCarryEachScreensTrackingQuery checks the
		// full query.
		assertTrue(buy.getDataString().startsWith(server.baseUrl() + "/service/buynow/2001?"));

		int before = server.hits("/service/specials");
		specials.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		// The refresh empties the table at once, before any reply arrives, so the wait below can
		// only pass once the new rows are added.
		assertEquals(0, table.getChildCount());
		Wait.until("the specials again", () -> table.getChildCount() > 0);
		assertEquals(4, table.getChildCount());
		assertEquals(before + 1, server.hits("/service/specials"));
	}

	@Test
	public void specialsListShowsTheSpecialsWithABuyButton() throws Exception {
		tabs = Robolectric.buildActivity(BGTabActivity.class).setup().get();
		BGSpecialsActivity specials = Robolectric.buildActivity(BGSpecialsActivity.class).setup().get();
		ListView list = (ListView) specials.findViewById(R.id.listView_special_section);
		Wait.until("the specials", () -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());

		// Index 3 is the last of the four specials.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Classic Tennis Bracelet", text(row, R.id.textView_name));
		assertTrue(text(row, R.id.textView_price).startsWith("$"));
		assertPicture(row, "/images/gallery-3101-thumb.png");
		row.findViewById(R.id.buttonbuy).performClick();
		Intent buy = next();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertTrue(buy.getDataString().startsWith(server.baseUrl() + "/service/buynow/3101?"));

		// A row recycled for a special whose picture the server lacks shows the default picture.
		specials.list[2].image_url = server.baseUrl() + "/images/none";
		// Passing the old row as the recycled view makes the adapter reuse it, so the picture from
		// index 3 must be replaced by the default rather than kept.
		row = list.getAdapter().getView(2, row, list);
		ImageView image = (ImageView) row.findViewById(R.id.imageView_specail);
		assertEquals(R.drawable.diamondsearchdefault, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void moreTabOpensEducationAndItsPages() throws Exception {
		// Tab index 4 is More.
		BGMoreActivity more = tab(4, BGMoreActivity.class);
		assertEquals("More", tabs.getTitle().toString());
		more.findViewById(R.id.linearlayouteducation).performClick();
		BGMoreEducationActivity education = open(BGMoreEducationActivity.class);

		education.findViewById(R.id.linearlayoutcutperformance).performClick();
		// A page row starts SPWebActivity with the page's url and the title "Education"; no screen
		// of its own is built.
		assertPage(next(), "http://staging.jewelry-store.example/store/cutperformance.html", "Education");

		education.findViewById(R.id.linearlayoutthefourc).performClick();
		BGEducationFourActivity four = open(BGEducationFourActivity.class);
		// rows and pages are parallel arrays: clicking rows[i] must open the page named pages[i].
		int[] rows = { R.id.linearlayoutcarat, R.id.linearlayoutcolor, R.id.linearlayoutclarity, R.id.linearlayoutcutshapes };
		String[] pages = { "carat", "color", "clarity", "cutshapes" };
		for (int i = 0; i < rows.length; i++) {
			four.findViewById(rows[i]).performClick();
			assertPage(next(), "http://staging.jewelry-store.example/store/" + pages[i] + ".html", "Education");
		}
	}

	@Test
	public void blogListsThePostsAndATapOpensItsLink() throws Exception {
		tab(4, BGMoreActivity.class).findViewById(R.id.linearlayoutblog).performClick();
		BGMoreBlogActivity blog = open(BGMoreBlogActivity.class);
		ListView list = (ListView) blog.findViewById(R.id.listView_blog_section);
		Wait.until("the blog", () -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Platinum or White Gold?", text(row, R.id.textView_blog_section_1));
		assertEquals("What sets the two white metals apart, and what each costs to keep.",
				text(row, R.id.textView_blog_section_2));
		row.findViewById(R.id.linearlayout_blog_section).performClick();
		// A blog row opens its post link with no title extra, so assertPage compares the title
		// with null.
		assertPage(next(), server.baseUrl() + "/track/blog-2", null);
	}

	@Test
	public void contactRowsDialWriteShareAndOpenTheMap() throws Exception {
		tab(4, BGMoreActivity.class).findViewById(R.id.linearlayoutcontact).performClick();
		BGMoreContactSection contact = open(BGMoreContactSection.class);

		// Each assertOpens call clicks the row and consumes the one intent it starts.
		assertOpens(contact, R.id.linearlayoutlocal, Intent.ACTION_DIAL, "tel:+17135550100");
		assertOpens(contact, R.id.linearlayouttollfree, Intent.ACTION_DIAL, "tel:+18005550100");
		assertOpens(contact, R.id.linearlayoutuk, Intent.ACTION_DIAL, "tel:+442079460100");
		assertOpens(contact, R.id.linearlayoutemail, Intent.ACTION_SENDTO, "mailto:info@jewelry-store.example");
		assertOpens(contact, R.id.linearlayoutgooglemap, Intent.ACTION_VIEW, "geo:0,0?q=Elm+Stone+Jewelers");

		// No stored Twitter login: the login page; with one: the tweet page with its token.
		contact.findViewById(R.id.linearlayouttwitter).performClick();
		// With no stored Twitter login, the row starts TwitterXAuthExample with "back" set to
		// "contact".
		Intent twitter = next();
		assertEquals(TwitterXAuthExample.class.getName(), twitter.getComponent().getClassName());
		assertEquals("contact", twitter.getStringExtra("back"));
		// Storing a token through the session makes the second click find it and go straight to
		// the tweet page.
		new BGContactTwitterSession(contact).storeAccessToken(new AccessToken("tok", "sec"), "shopper");
		contact.findViewById(R.id.linearlayouttwitter).performClick();
		twitter = next();
		assertEquals(TweetActivity.class.getName(), twitter.getComponent().getClassName());
		assertEquals("tok", twitter.getStringExtra("token"));
		assertEquals("sec", twitter.getStringExtra("secrettoken"));

		// The Facebook stand-in signs in on the main thread and completes the publish dialog.
		contact.findViewById(R.id.linearlayoutfacebook).performClick();
		// The share runs through to a "Saved" toast; the wait polls for it because the flow does
		// not finish inside the click.
		Wait.until("the Facebook share", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void webPageLoadsTheGivenUrlWithItsTitle() throws Exception {
		tab(4, BGMoreActivity.class).findViewById(R.id.linearlayoutfaq).performClick();
		SPWebActivity web = open(SPWebActivity.class);
		assertEquals("FAQ", web.getTitle().toString());
		// The shadow WebView records the last URL loaded, which must be the FAQ page's address.
		assertEquals("http://www.jewelry-store.example/services/faq.html", shadowOf(web.webview).getLastLoadedUrl());
	}

	/** One row per news item, however many a date holds, newest date first; a date with none adds no row. */
	@Test
	public void newsListsEveryItemNewestFirst() throws Exception {
		BGNewsSection news = tab(2, BGNewsSection.class);
		ListView list = (ListView) news.findViewById(R.id.listView_news_section);
		Wait.until("the news", () -> list.getAdapter() != null);
		// Six rows from four dates: 2012-03-12 and 2012-02-14 hold two items each, and rows run
		// newest date first.
		String[][] expected = { { "2012-03-12", "Spring Diamond Event" }, { "2012-03-12", "New Halo Settings" },
				{ "2012-02-27", "Extended Weekend Hours" }, { "2012-02-14", "Free Engraving" },
				{ "2012-02-14", "Valentine's Winners" }, { "2012-01-30", "Elm Stone Blue Arrives" } };
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i][0], text(row, R.id.textView_news_section_3));
			assertEquals(expected[i][1], text(row, R.id.textView_news_section_1));
		}

		// A reply handed straight to responseReceived: 2012-04-02 has an empty array and
		// 2012-04-01 has one item, so the list goes from six rows to exactly one.
		news.responseReceived(new Gson().fromJson("{\"status\":true,\"News\":{\"2012-04-02\":[],"
				+ "\"2012-04-01\":[{\"title\":\"Open Day\"}]}}", BGNewsResponse.class));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Open Day", text(list.getAdapter().getView(0, null, list), R.id.textView_news_section_1));
	}

	@Test
	public void newsWithTheServerDownShowsTheConnectionAlert() throws Exception {
		tabs = Robolectric.buildActivity(BGTabActivity.class).setup().get();
		// Set before switching tabs, since the News screen starts its load as soon as the tab
		// switch creates it.
		System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		try {
			tabs.getTabHost().setCurrentTab(2);
			Wait.until("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			// Restored before the refresh below, which must reach the running server.
			System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, server.baseUrl());
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection available, please try again later.",
				shadowOf(alert).getMessage().toString());
		// Tapping OK, then idling the main looper, runs the posted work that puts the error text
		// on the screen.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity news = tabs.getCurrentActivity();
		assertEquals("Unable To Connect Server", text(news.findViewById(android.R.id.content), R.id.emptytext));
		// After the failure, a refresh from the menu must still load all six news rows.
		assertRefreshShowsRows(news, R.id.listView_news_section, 6);
	}

	/** After a failed load and its alert, a refresh that succeeds shows the specials again. */
	@Test
	public void specialsRefreshAfterAFailedLoadShowsTheRows() throws Exception {
		// Covers both specials screens: the table in the tab and the standalone list.
		Activity tab = openWithTheServerDown(() -> tab(3, BGNewSpecialActivity.class));
		assertRefreshShowsRows(tab, R.id.tblLayout, 4);
		Activity listed = openWithTheServerDown(() -> Robolectric.buildActivity(BGSpecialsActivity.class).setup().get());
		assertRefreshShowsRows(listed, R.id.listView_special_section, 4);
	}

	/** A reply without a Specials array shows no rows on either specials screen. */
	@Test
	public void specialsReplyWithoutSpecialsShowsNoRows() throws Exception {
		BGNewSpecialActivity specials = tab(3, BGNewSpecialActivity.class);
		BGSpecialsActivity listed = Robolectric.buildActivity(BGSpecialsActivity.class).setup().get();
		TableLayout table = (TableLayout) specials.findViewById(R.id.tblLayout);
		ListView list = (ListView) listed.findViewById(R.id.listView_special_section);
		Wait.until("the specials", () -> table.getChildCount() > 0 && list.getAdapter() != null);
		// A reply with status true and no Specials field at all.
		BGSpecialResponse none = new Gson().fromJson("{\"status\":true}", BGSpecialResponse.class);
		// The refresh empties the table first; the bare reply given to both screens must then
		// leave no rows.
		specials.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		specials.responseReceived(none);
		listed.responseReceived(none);
		assertEquals(0, table.getChildCount());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Each Buy button opens its own product, with the tracking query of its screen. */
	@Test
	public void buyLinksCarryEachScreensTrackingQuery() throws Exception {
		TableLayout table = (TableLayout) tab(3, BGNewSpecialActivity.class).findViewById(R.id.tblLayout);
		BGSpecialsActivity listed = Robolectric.buildActivity(BGSpecialsActivity.class).setup().get();
		ListView list = (ListView) listed.findViewById(R.id.listView_special_section);
		Wait.until("the specials", () -> table.getChildCount() > 0 && list.getAdapter() != null);

		// Product ids in row order, the same on both screens.
		String[] ids = { "2001", "2301", "2601", "3101" };
		for (int i = 0; i < ids.length; i++) {
			String product = server.baseUrl() + "/service/buynow/" + ids[i];
			((TableRow) table.getChildAt(i)).getChildAt(0).findViewById(R.id.buttonbuy).performClick();
			// The table screen's query is plain: for 2001,
			// "...utm_content=2001&utm_campaign=BuyNow".
			assertEquals(product + "?utm_source=android&utm_medium=application&utm_content=" + ids[i]
					+ "&utm_campaign=BuyNow", next().getDataString());
			list.getAdapter().getView(i, null, list).findViewById(R.id.buttonbuy).performClick();
			// The list screen's values hold a plus sign, sent as %2B: "utm_source=android%2Bapp"
			// and "utm_campaign=Buy%2BNow".
			assertEquals(product + "?utm_source=android%2Bapp&utm_medium=application&utm_content=" + ids[i]
					+ "&utm_campaign=Buy%2BNow", next().getDataString());
		}
	}

	/** Back steps back through the page history only when "team" was set; otherwise it closes.
	 *  Other keys, such as volume, leave the page open. */
	@Test
	public void webBackGoesBackOnlyForTeamPages() throws Exception {
		SPWebActivity team = web(true);
		// A key other than Back returns false and leaves the page open.
		assertFalse(team.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(team.isFinishing());
		shadowOf(team.webview).setCanGoBack(true);
		// With "team" set and history present, Back is consumed and calls goBack once, without
		// finishing.
		assertTrue(team.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertEquals(1, shadowOf(team.webview).getGoBackInvocations());
		assertFalse(team.isFinishing());

		shadowOf(team.webview).setCanGoBack(false);
		// With "team" set and no history left, Back finishes the page.
		team.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertTrue(team.isFinishing());

		SPWebActivity plain = web(false);
		shadowOf(plain.webview).setCanGoBack(true);
		// Without "team", Back finishes the page even though history is present, and goBack is
		// never called.
		assertTrue(plain.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertEquals(0, shadowOf(plain.webview).getGoBackInvocations());
		assertTrue(plain.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** Builds the tab screen and switches to a tab, returning the tab's activity. */
	private <T extends Activity> T tab(int index, Class<T> type) {
		// Builds a new tab screen on each call and overwrites the tabs field.
		tabs = Robolectric.buildActivity(BGTabActivity.class).setup().get();
		tabs.getTabHost().setCurrentTab(index);
		// getCurrentActivity returns the activity behind the tab just selected; the cast fails
		// fast if it is of another class.
		return type.cast(tabs.getCurrentActivity());
	}

	private static Intent next() {
		// Takes the oldest started intent not yet read, or null when none is left; each call
		// consumes one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the screen that the last click started, checking that it is of the given class. */
	private static <T extends Activity> T open(Class<T> type) {
		Intent intent = next();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built with the started intent, so the new screen gets the extras the click put on it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static SPWebActivity web(boolean team) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPWebActivity.class)
				.putExtra("url", server.baseUrl() + "/track/team").putExtra("title", "Team");
		// The "team" extra is absent rather than false when not asked for.
		if (team) {
			intent.putExtra("team", true);
		}
		return Robolectric.buildActivity(SPWebActivity.class, intent).setup().get();
	}

	private static KeyEvent back() {
		return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	}

	private static void assertPage(Intent intent, String url, String title) {
		assertEquals(SPWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		// A null title means the intent must carry no title extra.
		assertEquals(title, intent.getStringExtra("title"));
	}

	private static void assertOpens(Activity screen, int row, String action, String data) {
		screen.findViewById(row).performClick();
		Intent intent = next();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	/** The row's picture is the one fetched from the server, not the layout's placeholder. */
	private static void assertPicture(View row, String path) {
		// Greater than zero rather than an exact count, because hits for the thumbnails add up
		// across tests.
		assertTrue(server.hits(path) > 0);
		ImageView image = (ImageView) row.findViewById(R.id.imageView_specail);
		// The shadow bitmap records the file it was decoded from; a path under the cache directory
		// shows the picture came through the cache, not from the layout.
		String from = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
		assertTrue(from, from.startsWith(BGGlobals.CACHE_DIRECTORY.getPath()));
		assertEquals(55, image.getLayoutParams().width);
	}

	/** Opens a screen with the server down and taps OK on the connection alert it shows. */
	private static Activity openWithTheServerDown(Callable<Activity> open) throws Exception {
		// The latest alert lasts across tests, so the wait below looks for a new dialog object,
		// not just any dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		Activity screen;
		try {
			screen = open.call();
			Wait.until("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		} finally {
			System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, server.baseUrl());
		}
		// The OK tap and looper idle let the screen show its "Unable To Connect Server" empty
		// text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unable To Connect Server", text(screen.findViewById(android.R.id.content), R.id.emptytext));
		return screen;
	}

	/** Refreshes the screen and waits for the given list or table to show the rows. */
	private static void assertRefreshShowsRows(Activity screen, int id, int rows) throws Exception {
		// The refresh item must be handled, so onOptionsItemSelected returns true.
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh)));
		Wait.until("the rows again", () -> {
			View shown = screen.findViewById(id);
			// A table counts its child rows; a list needs an adapter before its count is read, and
			// the null check covers a view not yet found.
			return shown instanceof TableLayout ? ((TableLayout) shown).getChildCount() == rows
					: shown != null && ((ListView) shown).getAdapter() != null && ((ListView) shown).getCount() == rows;
		});
	}

	private static String text(View parent, int id) {
		// Fails with a ClassCastException or NullPointerException if the id is missing or is not a
		// TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
