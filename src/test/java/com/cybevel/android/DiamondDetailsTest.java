/*
 * Robolectric tests of the diamond detail screens, their more-details screens and the enlarged
 * picture, run against a stub StoreServer shared by the whole class. Each screen is opened with an
 * intent carrying "Product id" and "Product type", as a list row opens it. Most tests then wait
 * for the screen's reply with waitLoaded. The expected texts come from the server itself:
 * details() repeats the details request, so the tests hold no copy of the data. The helpers at the
 * end open detail and more-details screens and check the intents they start.
 */
package com.cybevel.android;

import static com.cybevel.android.DiamondsTest.openList;
import static com.cybevel.android.DiamondsTest.prefs;
import static com.cybevel.android.DiamondsTest.text;
import static com.cybevel.android.DiamondsTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;
import com.cybevel.stubs.StoreServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A diamond's detail screens, their more-details screens and the enlarged picture. */
@RunWith(RobolectricTestRunner.class)
public class DiamondDetailsTest {

	/**
	 * Started once before any test and stopped after the last one, so every test reads the same
	 * lots.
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
		// Each test starts from DiamondsTest's reset, so one test's screens and preferences do not
		// carry into the next.
		DiamondsTest.reset();
	}

	@Test
	public void rowTapOpensTheScreenOfItsTypeShowingTheDiamondAndItsPicture() throws Exception {
		// Indexed by type in the order of BGUtils.DiamondTypes; screenOf maps a type to its
		// screen, so Elm Stone Blue (t = 2) opens BGSignatureDiamonds with the signature views,
		// like type 0.
		String[] keys = { "elm_stone_signature", "elm_stone_select", "elm_stone_blue", "everything_else" };
		Class<?>[] screens = { BGSignatureDiamonds.class, BGSignatureSelect.class, BGEverythingElse.class };
		int[] screenOf = { 0, 1, 0, 2 };
		// title, lot number, measurements, price, wire price, picture, then the share and buy buttons
		int[][] views = { { R.id.title, R.id.lot_no, R.id.measure, R.id.price, R.id.wire, R.id.image1,
				R.id.btnfacebooksignature, R.id.btntwittersignature, R.id.btnbuysignature },
				{ R.id.select_title, R.id.select_lot_no, R.id.select_measure, R.id.select_price, R.id.select_wire,
						R.id.select_image, R.id.btnselectfacebook, R.id.btnselecttwitter, R.id.btnselectbuy },
				{ R.id.every_title, R.id.every_lot_no, R.id.every_measure, R.id.every_price, R.id.every_wire,
						R.id.every_image, R.id.btneverythingfacebook, R.id.btneverythingtwitter, R.id.btneverythingbuy } };
		for (int t = 0; t < 4; t++) {
			int[] ids = views[screenOf[t]];
			Class<? extends Activity> screen = screens[screenOf[t]].asSubclass(Activity.class);
			for (int i = 0; i < 4; i++) {
				// Writes "true" only for type t and "false" for the other three, so row 0 of the
				// list is a lot of that type.
				prefs().edit().putString(BGUtils.DiamondTypes[i], String.valueOf(i == t)).commit();
			}
			BGDiamondsActivity list = openList().get();
			ListView rows = (ListView) list.findViewById(R.id.list);
			// Builds row 0's view through the adapter and taps it, as a user tap on the first row
			// would.
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			Intent open = shadowOf(list).getNextStartedActivity();
			assertEquals(screen.getName(), open.getComponent().getClassName());
			assertEquals(keys[t], open.getStringExtra("Product type"));
			String lot = open.getStringExtra("Product id");
			// The list stores the lot's buy-now address in BGGlobals before the detail screen
			// opens.
			assertEquals(server.baseUrl() + "/service/buynow/" + lot, BGGlobals.diamond_link);

			Activity detail = Robolectric.buildActivity(screen, open).setup().get();
			waitLoaded();
			JSONObject d = details(lot).getJSONObject("diamond_details");
			// text joins the given views' texts with "|", so all five fields are checked in one
			// assertion.
			assertEquals(d.getString("title") + "|" + lot + "|" + d.getString("Measurements") + "|" + d.getString("Price")
					+ "|" + d.getString("Wire Price"), text(detail, ids[0], ids[1], ids[2], ids[3], ids[4]));
			// Indexes 6 to 8 of each row of views are the two share buttons and the buy button.
			for (int i = 6; i < 9; i++) {
				assertTrue(detail.findViewById(ids[i]).hasOnClickListeners());
			}
			final AFWebImage picture = (AFWebImage) detail.findViewById(ids[5]);
			String url = d.getJSONObject("images").getString("diamond");
			assertEquals(url, picture.mUrl);
			// Polls until the picture has its image view, so the tap below reaches a loaded
			// picture.
			Wait.until("the picture", () -> picture.mImageView != null);
			picture.performClick();
			Intent enlarge = shadowOf(detail).getNextStartedActivity();
			assertEquals(BGEnlargedImage.class.getName(), enlarge.getComponent().getClassName());
			assertEquals(url, enlarge.getStringExtra("img"));
			// Blue diamonds share the signature screen, which must still show the Blue title and
			// icon.
			if (t == 2) {
				assertEquals("Elm Stone Blue", text(detail, R.id.image_title));
				ImageView icon = (ImageView) detail.findViewById(R.id.title_icon);
				assertEquals(R.drawable.blue, shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
			if (t == 0) {
				// Checked for the first type only; the enlarged screen loads the URL it is handed
				// and shows its picture.
				BGEnlargedImage big = Robolectric.buildActivity(BGEnlargedImage.class, enlarge).setup().get();
				final AFWebImage image = (AFWebImage) big.findViewById(R.id.imageviewenlarged);
				assertEquals(url, image.mUrl);
				Wait.until("the enlarged picture", () -> image.mImageView != null);
			}
		}
	}

	@Test
	public void moreDetailsShowTheValuesPassedOnAndOpenTheLabReport() throws Exception {
		// Signature lot 101003 has a sarin, a lab report and a verify picture.
		Activity sign = detail(BGSignatureDiamonds.class, "101003", "elm_stone_signature");
		Activity more = more(sign, R.id.more_details, BGSignatureMoreDiamonds.class);
		JSONObject m = details("101003").getJSONObject("more_detail");
		assertEquals(m.getString("Girdle"), text(more, R.id.girdle));
		assertEquals(m.getString("Light Performance"), text(more, R.id.light_performance));
		assertEquals(m.getString("Star %"), text(more, R.id.star));
		// 1001 is the id the first slot takes when a sarin picture is passed on, as the slot test
		// below shows.
		View sarin = more.findViewById(1001);
		sarin.performClick();
		Intent enlarge = shadowOf(more).getNextStartedActivity();
		assertEquals(BGEnlargedImage.class.getName(), enlarge.getComponent().getClassName());
		assertEquals(m.getJSONObject("images").getString("sarin"), enlarge.getStringExtra("img"));
		// With all three pictures present, the verify picture sits in the third slot, id 1006.
		more.findViewById(1006).performClick();
		assertVerifyPage(more, m.getString("verify_lab_report_link"));
		assertTrue(more.findViewById(R.id.btnbuysignature).hasOnClickListeners());

		Activity select = detail(BGSignatureSelect.class, "201001", "elm_stone_select");
		more = more(select, R.id.select_more_details, BGSelectMoreDiamonds.class);
		m = details("201001").getJSONObject("more_detail");
		assertEquals(m.getString("Table %"), text(more, R.id.select_table));
		// The select and everything-else screens keep the layout's own verify view rather than
		// numbered slots.
		more.findViewById(R.id.verify_lab_report).performClick();
		assertVerifyPage(more, m.getString("verify_lab_report_link"));
		assertTrue(more.findViewById(R.id.btnselectmorebuy).hasOnClickListeners());

		Activity every = detail(BGEverythingElse.class, "401002", "everything_else");
		more = more(every, R.id.every_more_details, BGEveryMoreDiamonds.class);
		m = details("401002").getJSONObject("more_detail");
		assertEquals(m.getString("Crown %"), text(more, R.id.every_more_crown));
		more.findViewById(R.id.verify_lab_report).performClick();
		assertVerifyPage(more, m.getString("verify_lab_report_link"));
		assertTrue(more.findViewById(R.id.btneverymoretwitter).hasOnClickListeners());
	}

	@Test
	public void signatureMoreDetailsFillTheSlotsInTheirOrder() throws Exception {
		// sarin, lab report and verify pictures passed on -> the three slots' ids and labels
		assertSlots("s", "l", "v", "1001 1004 1006 |Sarin|Lab Report|Verify Lab Report");
		assertSlots(null, "l", "v", "1002 1005 - |Lab Report|Verify Lab Report|");
		assertSlots("s", null, "v", "1001 1005 - |Sarin|Verify Lab Report|");
		assertSlots(null, null, "v", "1003 - - |Verify Lab Report||");
		assertSlots(null, null, null, "- - - |||");

		Activity more = moreWith(null, "l", "v");
		more.findViewById(1002).performClick();
		Intent lab = shadowOf(more).getNextStartedActivity();
		assertEquals(image("l"), lab.getStringExtra("img"));
		more.findViewById(1005).performClick();
		// A verify slot opens the verify_lab_report page, not the picture passed on as "verify".
		assertVerifyPage(more, server.baseUrl() + "/track/verify");
		more = moreWith(null, null, "v");
		more.findViewById(1003).performClick();
		assertVerifyPage(more, server.baseUrl() + "/track/verify");
		more = moreWith(null, null, null);
		// With no pictures the first slot has no target, so tapping it starts nothing.
		more.findViewById(R.id.sarin).performClick();
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/** Taps on the picture and on more details while the details are still on the way. */
	@Test
	public void pictureAndMoreDetailsTapsWaitForTheDetails() throws Exception {
		Class<?>[] screens = { BGSignatureSelect.class, BGEverythingElse.class };
		String[][] lots = { { "201001", "elm_stone_select" }, { "401002", "everything_else" } };
		int[][] taps = { { R.id.select_image, R.id.select_more_details }, { R.id.every_image, R.id.every_more_details } };
		for (int s = 0; s < 2; s++) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), screens[s])
					.putExtra("Product id", lots[s][0]).putExtra("Product type", lots[s][1]);
			// Uses create, start and resume without waiting, so the taps below come before the
			// reply has arrived.
			Activity detail = Robolectric.buildActivity(screens[s].asSubclass(Activity.class), in).create().start()
					.resume().get();
			for (int id : taps[s]) {
				detail.findViewById(id).performClick();
			}
			// Neither tap may open a screen while the details are still missing.
			assertNull(shadowOf(detail).getNextStartedActivity());
			// Lets the reply land before the next screen, or it would arrive during the following
			// iteration.
			waitLoaded();
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h854dp-mdpi")
	public void screens854PixelsHighShowTheSameDetails() throws Exception {
		Activity sign = detail(BGSignatureDiamonds.class, "101003", "elm_stone_signature");
		assertEquals(854, sign.getWindowManager().getDefaultDisplay().getHeight());
		assertEquals(details("101003").getJSONObject("diamond_details").getString("title"), text(sign, R.id.title));
		Activity select = detail(BGSignatureSelect.class, "201001", "elm_stone_select");
		assertEquals("201001", text(select, R.id.select_lot_no));
		Activity every = detail(BGEverythingElse.class, "401002", "everything_else");
		assertEquals("401002", text(every, R.id.every_lot_no));
	}

	// ---------------------------------------------------------------- helpers

	/** The server's details reply for a lot, as the detail screens receive it. */
	private static JSONObject details(String lot) throws Exception {
		URL url = new URL(server.baseUrl() + "/service/diamonds/details?product_id=" + lot);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// Sent as a POST with the lot in the query string, the same way the service requests are
		// sent.
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			// The screens' fields sit under the reply's "body" object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body");
		}
	}

	/** A detail screen opened as a list row opens it, after its reply. */
	private static Activity detail(Class<? extends Activity> type, String lot, String key) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Product id", lot)
				.putExtra("Product type", key);
		// setup takes the activity through create, start and resume, then waitLoaded waits for its
		// details reply.
		Activity a = Robolectric.buildActivity(type, in).setup().get();
		waitLoaded();
		return a;
	}

	/** Taps a detail screen's more-details button and opens the screen it asks for. */
	private static Activity more(Activity detail, int button, Class<? extends Activity> type) {
		detail.findViewById(button).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void assertVerifyPage(Activity from, String url) {
		Intent web = shadowOf(from).getNextStartedActivity();
		assertEquals(SPWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));
		assertEquals("Verify Lab Report", web.getStringExtra("title"));
	}

	private static String image(String name) {
		// A null name gives a null extra, as for a lot without that picture.
		return name == null ? null : server.baseUrl() + "/images/" + name + ".png";
	}

	/** The signature more-details screen with the picture extras its detail screen passes on. */
	private static Activity moreWith(String sarin, String lab, String verify) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BGSignatureMoreDiamonds.class)
				.putExtra("girdle", "Medium").putExtra("sarin", image(sarin)).putExtra("image_lab", image(lab))
				.putExtra("verify", image(verify)).putExtra("verify_lab_report", server.baseUrl() + "/track/verify");
		return Robolectric.buildActivity(BGSignatureMoreDiamonds.class, in).setup().get();
	}

	/** Each slot's id ("-" while it keeps its layout id), then the three slot labels. */
	private static void assertSlots(String sarin, String lab, String verify, String expected) {
		Activity more = moreWith(sarin, lab, verify);
		int[][] slots = { { R.id.sarin_text, R.id.sarin }, { R.id.labreport_text, R.id.lab_report },
				{ R.id.verify_labreport_text, R.id.verify_lab } };
		StringBuilder out = new StringBuilder();
		for (int[] slot : slots) {
			// Reads the id of the first child of each label's parent, the view that holds the
			// slot's id.
			int id = ((ViewGroup) more.findViewById(slot[0]).getParent()).getChildAt(0).getId();
			// "-" marks a slot whose view still has its layout id, meaning no picture filled it.
			out.append(id == slot[1] ? "-" : String.valueOf(id)).append(' ');
		}
		for (int[] slot : slots) {
			out.append('|').append(text(more, slot[0]));
		}
		assertEquals(expected, out.toString());
	}
}
