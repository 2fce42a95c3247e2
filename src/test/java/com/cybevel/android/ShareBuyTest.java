/*
 * Robolectric tests that drive the share and buy-now screens against a StoreServer started once
 * for the class. They check what the screens send (request parameters, POST bodies, the posted
 * tweet) and what they show (the Facebook publish dialog's attachment JSON, toasts, alerts and
 * WebView page data). setUp resets the BGGlobals statics the screens read before every test and
 * builds a plain Activity that serves as the context for intents and Twitter sessions. Background
 * work is awaited by polling through Wait, and the helpers signIn, alert and page wrap the common
 * waits.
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
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevel.host.HostWebView;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.stubs.StoreServer;
import com.facebook.android.Facebook;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;
import org.robolectric.util.ReflectionHelpers;

import twitter4j.http.AccessToken;

/**
 * Sharing on Facebook and Twitter and the buy-now pages, against the replacement server. Each
 * test starts where the detail screens' buttons hand over: BGMyFacebookApp,
 * TwitterXAuthExample/TweetActivity and BGWebActivity with the callers' extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class ShareBuyTest {

	/** An Elm Stone Signature round diamond and an Elm Stone Select one of the server's catalogue. */
	private static final String SIGNATURE = "101001", SELECT = "201001";
	/**
	 * Heading that the served page for SIGNATURE must contain; both buy-now tests look for it in
	 * the WebView data.
	 */
	private static final String SIGNATURE_PAGE_TITLE = "<h1>0.20 Carat Round Elm Stone Signature Diamond</h1>";

	/**
	 * One server for every test, so its hit counts build up across tests; tests snapshot hits
	 * before acting and compare the difference, and lastParams/lastBody always reflect the most
	 * recent matching request.
	 */
	private static StoreServer server;
	/**
	 * Plain resumed activity used only as the Context for intents, sessions and share objects.
	 */
	private Activity screen;

	@BeforeClass
	public static void startServer() {
		// Runs before any test, so every screen's service URL resolves to this server.
		server = StoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// The share and buy-now screens read these shared statics, so each test starts from the
		// same product ids.
		BGGlobals.signature_product_id = SIGNATURE;
		BGGlobals.signature_product_type = "elm_stone_signature";
		BGGlobals.select_product_id = SELECT;
		// Cleared so a link set by one test does not leak into another; the tests that need it set
		// it just before building TweetActivity.
		BGGlobals.diamond_link = null;
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The diamond screens' Facebook button: story fetched, signed in, publish dialog with it. */
	@Test
	public void facebookShareOfADiamondOpensThePublishDialogWithItsStory() throws Exception {
		// The constructor starts the story fetch and sign-in by itself; nothing else is called
		// before waiting.
		BGMyFacebookApp share = new BGMyFacebookApp(screen, false, null, BGGlobals.signature_product_id,
				BGGlobals.signature_product_type, "Diamond");
		Facebook facebook = ReflectionHelpers.getField(share, "mFacebook");
		// A publish action appears only after the fetch and sign-in have both finished, so this
		// one wait covers both.
		Wait.until("the publish dialog", () -> facebook.lastDialogAction != null);

		// lastParams shows the product id and type the screen sent for its story.
		assertEquals(SIGNATURE, server.lastParams("/service/facebook/diamond").get("product_id"));
		assertEquals("elm_stone_signature", server.lastParams("/service/facebook/diamond").get("type"));
		assertEquals("stream.publish", facebook.lastDialogAction);
		assertEquals("", facebook.lastDialogParams.getString("message"));
		JsonObject attachment = attachment(facebook);
		// The buy-now URL for the diamond; both the attachment's href and its media href must
		// equal it.
		String link = server.baseUrl() + "/service/buynow/" + SIGNATURE;
		assertEquals(link, attachment.get("href").getAsString());
		// The description lines are joined with a comma, newline and space, e.g. "Type : Elm Stone
		// Signature,\n Shape : Round".
		assertEquals("Type : Elm Stone Signature,\n Shape : Round,\n Size : 0.20,\n Color : D,\n Clarity : IF,\n Price : $176",
				attachment.get("description").getAsString());
		JsonObject media = attachment.getAsJsonArray("media").get(0).getAsJsonObject();
		assertEquals("image", media.get("type").getAsString());
		assertEquals(server.baseUrl() + "/images/diamond-" + SIGNATURE + ".png", media.get("src").getAsString());
		assertEquals(link, media.get("href").getAsString());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	/** No stored token: login page, xAuth through twitter4j, then the tweet page posts the status. */
	@Test
	public void twitterLoginThenTweetRoundTrips() throws Exception {
		// setup() runs the activity through create, start and resume; the "back" extra must be
		// carried through to the tweet page.
		TwitterXAuthExample login = Robolectric.buildActivity(TwitterXAuthExample.class,
				new Intent(screen, TwitterXAuthExample.class).putExtra("back", "signature")).setup().get();
		// Returns null if an alert stops the login instead of the tweet page starting.
		Intent tweetIntent = signIn(login, StoreServer.TWITTER_USER, StoreServer.TWITTER_PASSWORD);
		assertNotNull("the tweet page opens", tweetIntent);
		assertTrue(login.isFinishing());
		assertEquals(TweetActivity.class.getName(), tweetIntent.getComponent().getClassName());
		assertEquals("signature", tweetIntent.getStringExtra("back"));
		// The token the login stored in the session must be the same one handed to the tweet page
		// as "token" and "secrettoken".
		AccessToken stored = new BGContactTwitterSession(screen).getAccessToken();
		assertEquals(stored.getToken(), tweetIntent.getStringExtra("token"));
		assertEquals(stored.getTokenSecret(), tweetIntent.getStringExtra("secrettoken"));

		// Set before the activity is built, because the prefilled text includes this link when the
		// page is created.
		BGGlobals.diamond_link = server.baseUrl() + "/service/buynow/" + SIGNATURE;
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, tweetIntent).setup().get();
		String message = "Check out this diamond at Elm Stone " + BGGlobals.diamond_link;
		assertEquals(message, text(tweet, R.id.revieew));
		// The counter shows the remaining characters, e.g. a 90-character message leaves "50".
		assertEquals(String.valueOf(140 - message.length()), text(tweet, R.id.count));
		tweet.findViewById(R.id.buttontweet).performClick();
		// The page finishes once the post has gone through, so the server's last tweet can then be
		// compared.
		Wait.until("the tweet", tweet::isFinishing);
		assertEquals(message, server.lastTweet());
		assertEquals("Tweet posted", ShadowToast.getTextOfLatestToast());
	}

	/** A diamond screen's Buy button: BGWebActivity POSTs its query and shows the page. */
	@Test
	public void buyNowPostsTheQueryAndShowsTheStorePage() throws Exception {
		// Buy-button query with campaign fields; it must reach the server byte for byte as the
		// POST body.
		String query = "product_id=" + SIGNATURE + "&request_from=android&utm_source=android"
				+ "&utm_medium=application&utm_content=" + SIGNATURE + "&utm_campaign=BuyNow";
		BGWebActivity web = Robolectric.buildActivity(BGWebActivity.class, new Intent(screen, BGWebActivity.class)
				.putExtra("data", serviceUrl())
				.putExtra("paramselect", query)).setup().get();
		LoadDataWithBaseURL page = page(web);
		assertEquals(query, server.lastBody("/service/buynow"));
		// The page is loaded with the service URL as its base.
		assertEquals(serviceUrl(), page.baseUrl);
		assertTrue(page.data, page.data.contains(SIGNATURE_PAGE_TITLE));
		assertTrue(page.data, page.data.contains("<p>Campaign: BuyNow</p>"));
	}

	/** Gallery story text; a kind other than exactly "Gallery"/"Diamond" fetches and posts nothing. */
	@Test
	public void facebookAttachmentOfAGalleryItemAndUnknownKinds() throws Exception {
		// A gallery share: item 2001, with 20012 sent as the image id.
		BGMyFacebookApp share = new BGMyFacebookApp(screen, false, null, "2001", "20012", "Gallery");
		Facebook facebook = ReflectionHelpers.getField(share, "mFacebook");
		Wait.until("the publish dialog", () -> facebook.lastDialogAction != null);
		assertEquals("20012", server.lastParams("/service/facebook/gallery").get("image_id"));
		JsonObject attachment = attachment(facebook);
		assertTrue(attachment.get("name").getAsString().startsWith("I just found this fabulous piece of jewelry on the "));
		assertEquals("Product Name : Classic Solitaire Engagement Ring,\n Metal : 14K Yellow Gold,\n Type : Solitaire,\n Price : $700",
				attachment.get("description").getAsString());
		assertEquals(server.baseUrl() + "/images/gallery-2001-2.png",
				attachment.getAsJsonArray("media").get(0).getAsJsonObject().get("src").getAsString());

		// Snapshot of both story endpoints' hits, to prove the lowercase kind below fetches
		// nothing.
		int fetches = server.hits("/service/facebook/diamond") + server.hits("/service/facebook/gallery");
		BGMyFacebookApp other = new BGMyFacebookApp(screen, false, null, SIGNATURE, "elm_stone_signature", "diamond");
		// No event marks "nothing happened", so the test idles for a fixed 200 ms before checking.
		Wait.idleFor(200);
		Facebook none = ReflectionHelpers.getField(other, "mFacebook");
		assertNull(none.lastDialogAction);
		assertEquals(fetches, server.hits("/service/facebook/diamond") + server.hits("/service/facebook/gallery"));
	}

	/** Without a story (no server, unknown product) a share signs in and posts nothing. */
	@Test
	public void facebookShareWithoutAStoryTellsSoAndPostsNothing() throws Exception {
		// Points the service URL at port 1, where nothing listens, and the finally block restores
		// it so later tests reach the server again.
		String base = System.getProperty(BGServiceUrls.BASE_URL_PROPERTY);
		System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, "http://127.0.0.1:1");
		BGMyFacebookApp gallery, diamond;
		try {
			gallery = new BGMyFacebookApp(screen, false, null, "2001", "20012", "Gallery");
			diamond = new BGMyFacebookApp(screen, false, null, SIGNATURE, "elm_stone_signature", "Diamond");
		} finally {
			System.setProperty(BGServiceUrls.BASE_URL_PROPERTY, base);
		}
		// The failed fetches end with the no-connection toast.
		assertEquals("No internet connection available, please try again later.", ShadowToast.getTextOfLatestToast());
		// The server is reachable again, but it knows no product 999999, so there is no story to
		// post.
		BGMyFacebookApp unknown = new BGMyFacebookApp(screen, false, null, "999999", "elm_stone_signature", "Diamond");
		Wait.idleFor(200);
		for (BGMyFacebookApp share : new BGMyFacebookApp[] { gallery, diamond, unknown }) {
			assertNull(((Facebook) ReflectionHelpers.getField(share, "mFacebook")).lastDialogAction);
		}
	}

	/** Empty fields are refused before any request; a wrong password gets the server's refusal. */
	@Test
	public void twitterLoginRefusals() throws Exception {
		TwitterXAuthExample login = Robolectric.buildActivity(TwitterXAuthExample.class,
				new Intent(screen, TwitterXAuthExample.class).putExtra("back", "contact")).setup().get();
		// Baseline for the token endpoint's hits, so the test can check that the empty-field taps
		// sent nothing.
		int requests = server.hits("/twitter/oauth/access_token");
		set(login, R.id.editTextuser, "  ");
		set(login, R.id.editTextpass, "x");
		// A user name of only spaces counts as empty.
		login.findViewById(R.id.buttonlogin).performClick();
		assertEquals("Please enter your Twitter user name and password.", ShadowToast.getTextOfLatestToast());
		set(login, R.id.editTextuser, StoreServer.TWITTER_USER);
		set(login, R.id.editTextpass, "");
		login.findViewById(R.id.buttonlogin).performClick();
		// Neither refused tap (blank user, then empty password) reached the token endpoint.
		assertEquals(requests, server.hits("/twitter/oauth/access_token"));

		// A wrong password sends exactly one request, and the server's refusal then shows as an
		// alert.
		assertNull(signIn(login, StoreServer.TWITTER_USER, "rubies"));
		assertEquals(requests + 1, server.hits("/twitter/oauth/access_token"));
		AlertDialog alert = alert();
		assertEquals("Invalid user name or password.", shadowOf(alert).getMessage().toString());
		assertFalse(login.isFinishing());
		// The refused login must leave no token in the session.
		assertNull(new BGContactTwitterSession(screen).getAccessToken());
	}

	/** The prefilled tweet fits each caller's kind; a token the server refuses is forgotten. */
	@Test
	public void tweetMessageByCallerAndRefusedToken() throws Exception {
		BGGlobals.diamond_link = "http://shop.example/d/1";
		String diamond = "Check out this diamond at Elm Stone http://shop.example/d/1";
		// The six diamond screens share one message with the link; gallery and contact each have
		// their own text without a link.
		String[][] cases = { { "select", diamond }, { "selectmore", diamond }, { "signmore", diamond },
				{ "everythingelse", diamond }, { "signature", diamond }, { "everymore", diamond },
				{ "gallery", "Check out this piece of jewelry at Elm Stone" }, { "contact", "Check out Elm Stone" } };
		for (String[] c : cases) {
			// The caller kind is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], text(tweet(c[0], "tok", "sec"), R.id.revieew));
		}

		// Stores a token and secret that the server will refuse when the tweet is posted.
		new BGContactTwitterSession(screen).storeAccessToken(new AccessToken("tok", "sec"), "shopper");
		TweetActivity tweet = tweet("contact", "tok", "sec");
		tweet.findViewById(R.id.buttontweet).performClick();
		// Waits for any toast, since the refusal is reported as a toast rather than an alert.
		Wait.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Twitter refused the login, please sign in again.", ShadowToast.getTextOfLatestToast());
		// After the refusal the stored token has been removed.
		assertNull(new BGContactTwitterSession(screen).getAccessToken());
	}

	/** Each buy-now path posts the right product id: BuyNowActivity the signature one, the two
	 *  more-details screens' getEmailData their own; "params" works as "paramselect" does. */
	@Test
	public void buyNowPostBodies() throws Exception {
		// The product_id extra is not used; the posted body carries the signature id from
		// BGGlobals.
		BuyNowActivity buy = Robolectric.buildActivity(BuyNowActivity.class,
				new Intent(screen, BuyNowActivity.class).putExtra("product_id", "ignored")).setup().get();
		assertEquals("product_id=" + SIGNATURE, server.lastBody("/service/buynow"));
		// The WebView is found as the first child of the activity's content view.
		WebView shown = (WebView) ((ViewGroup) buy.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains(SIGNATURE_PAGE_TITLE));

		// Built without setup(), so getEmailData is called directly on a created but not started
		// activity.
		BGSignatureMoreDiamonds signMore = Robolectric.buildActivity(BGSignatureMoreDiamonds.class).get();
		signMore.getEmailData();
		assertEquals("product_id=" + SIGNATURE, server.lastBody("/service/buynow"));
		// getEmailData puts the fetched page HTML in the "data" extra of the activity it starts.
		assertTrue(shadowOf(signMore).getNextStartedActivity().getStringExtra("data").contains(SIGNATURE_PAGE_TITLE));

		BGSelectMoreDiamonds selectMore = Robolectric.buildActivity(BGSelectMoreDiamonds.class).get();
		selectMore.getEmailData();
		assertEquals("product_id=" + SELECT, server.lastBody("/service/buynow"));
		Intent pageIntent = shadowOf(selectMore).getNextStartedActivity();
		// Feeds that intent to BGWebActivity, which shows the page it carries.
		BGWebActivity body = Robolectric.buildActivity(BGWebActivity.class, pageIntent).setup().get();
		assertTrue(shadowOf(body.webview).getLastLoadDataWithBaseURL().data
				.contains("<h1>0.40 Carat Round Elm Stone Select Diamond</h1>"));

		// The "params" extra is used in place of "paramselect" and must post the same kind of
		// body.
		BGWebActivity params = Robolectric.buildActivity(BGWebActivity.class, new Intent(screen, BGWebActivity.class)
				.putExtra("data", serviceUrl()).putExtra("params", "product_id=" + SELECT)).setup().get();
		assertTrue(page(params).data.contains("Elm Stone Select Diamond"));
		assertEquals("product_id=" + SELECT, server.lastBody("/service/buynow"));
	}

	/** No reply: BGWebActivity says so and OK closes it. */
	@Test
	public void buyNowWithoutAReplyShowsTheError() throws Exception {
		// Port 1 gets no reply, so the fetch fails and the error alert appears.
		BGWebActivity web = Robolectric.buildActivity(BGWebActivity.class, new Intent(screen, BGWebActivity.class)
				.putExtra("data", "http://127.0.0.1:1/service/buynow").putExtra("paramselect", "product_id=1")).setup().get();
		Wait.until("the error", () -> alert() != null);
		AlertDialog alert = alert();
		assertEquals("No internet connection available, please try again later.", shadowOf(alert).getMessage().toString());
		// The positive button dismisses the alert and finishes the page.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until("OK to close the page", web::isFinishing);
	}

	// ------------------------------------------------------------------ helpers

	private static String serviceUrl() {
		// Buy-now endpoint on the running server; its port is known only after startServer.
		return server.baseUrl() + "/service/buynow";
	}

	private static JsonObject attachment(Facebook facebook) {
		// The attachment arrives as a JSON string in the dialog params and is parsed here so that
		// fields can be read.
		return new JsonParser().parse(facebook.lastDialogParams.getString("attachment")).getAsJsonObject();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the login and taps Sign in; the started tweet page's intent, or null on an alert. */
	private static Intent signIn(TwitterXAuthExample login, String user, String password) throws Exception {
		set(login, R.id.editTextuser, user);
		set(login, R.id.editTextpass, password);
		// Clears earlier alerts so that alert() sees only the ones raised by this sign-in.
		ShadowAlertDialog.reset();
		login.findViewById(R.id.buttonlogin).performClick();
		// A one-element array because the lambda cannot assign to a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so it is saved on the poll that
		// finds it.
		Wait.until("the login", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
				|| alert() != null);
		return next[0];
	}

	/** The latest alert other than a progress spinner, or null. */
	private static AlertDialog alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A progress spinner is also an AlertDialog and may be showing while the request runs, so
		// it must not count as an alert.
		return alert instanceof ProgressDialog ? null : alert;
	}

	private TweetActivity tweet(String back, String token, String secret) {
		// The tweet page opened as a caller would open it, with its kind and a token pair.
		return Robolectric.buildActivity(TweetActivity.class, new Intent(screen, TweetActivity.class)
				.putExtra("back", back).putExtra("token", token).putExtra("secrettoken", secret)).setup().get();
	}

	private static LoadDataWithBaseURL page(BGWebActivity web) throws Exception {
		// The page counts as shown once loadDataWithBaseURL has been called on the activity's
		// WebView.
		Wait.until("the page", () -> shadowOf(web.webview).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web.webview).getLastLoadDataWithBaseURL();
	}
}
