/*
 * Runs an embedded HTTP server on the loopback address that answers the store-service paths,
 * placeholder images, tracking links and a few Twitter endpoints from fixed catalogue data.
 * start() binds the port, preferring the previous one, and sets the system properties that send
 * the app and twitter4j there. Each request goes through handle(), which merges query and form
 * parameters, records hits, body, raw query and parameters per normalised path for tests to read
 * back, and then dispatches in route().
 */
package com.cybevel.stubs;

import com.cybevel.service.BGUtils;
import com.cybevel.stubs.StoreCatalog.Diamond;
import com.cybevel.stubs.StoreCatalog.Product;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Replacement for the store's web service (and the Twitter API endpoints the app reaches through
 * twitter4j 2.1.11), used by the tests and the start command; the real service can't be had.
 * It answers every URL of BGServiceUrls by filtering and paging its own data (StoreCatalog) from
 * the request's parameters (query string and form body alike), serves plain placeholder PNGs under
 * /images/, counts /track/ links, and stands in for Twitter's xAuth access token and status
 * update. It listens on 127.0.0.1 only, uses only com.sun.net.httpserver and Gson, and is
 * deterministic: the same requests always get the same answers.
 */
public final class StoreServer
{
	/** The one Twitter account the stand-in knows. */
	public static final String TWITTER_USER = "shopper";
	public static final String TWITTER_PASSWORD = "diamonds";
	static final int TWITTER_USER_ID = 4242;
	static final int DIAMOND_PAGE = 50, GALLERY_PAGE = 20;
	private static final String ACCESS_TOKEN = TWITTER_USER_ID + "-" + secret("token");

	/**
	 * twitter4j reads its URL properties once per class loader, so a later server tries the port
	 * of the previous one first and stays reachable at the URLs twitter4j already holds.
	 */
	private static int lastPort;

	private final HttpServer server;
	private final ExecutorService executor;
	private final String base;
	private final StoreCatalog data = new StoreCatalog();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	private final Map<String, String> lastBodies = new ConcurrentHashMap<String, String>();
	private final Map<String, String> lastQueries = new ConcurrentHashMap<String, String>();
	private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<String, Map<String, String>>();
	private final AtomicInteger tweets = new AtomicInteger();
	private volatile String lastTweet;

	private StoreServer(HttpServer server) {
		this.server = server;
		this.base = "http://127.0.0.1:" + server.getAddress().getPort();
		this.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "store-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server on a free port of 127.0.0.1 and points the app and twitter4j at it. */
	public static synchronized StoreServer start() {
		try {
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			HttpServer http = null;
			try {
				if (lastPort > 0) http = HttpServer.create(new InetSocketAddress(loopback, lastPort), 0);
			} catch (IOException portTaken) {
				http = null;
			}
			if (http == null) http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			StoreServer s = new StoreServer(http);
			http.start();
			lastPort = http.getAddress().getPort();
			String twitter = s.base + "/twitter/";
			System.setProperty("cybevel.service.url", s.base);
			System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
			System.setProperty("twitter4j.oauth.authenticationURL", twitter + "oauth/authenticate");
			// xAuth (OAuthAuthorization.getOAuthAccessToken(user, password)) rewrites an access token
			// URL starting with "http://" to "https://"; schemes are case-insensitive, so "HTTP://"
			// keeps it on this plain-HTTP server.
			System.setProperty("twitter4j.oauth.accessTokenURL", "HTTP" + twitter.substring(4) + "oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", twitter + "1/");
			System.setProperty("twitter4j.http.useSSL", "false");
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the server on its own until the process is stopped. */
	public static void main(String[] args) {
		System.out.println("Store server at " + start().baseUrl());
	}

	public String baseUrl() { return base; }

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Requests received for a path (a trailing "/" makes no difference). */
	public int hits(String path) {
		AtomicInteger n = hits.get(norm(path));
		return n == null ? 0 : n.get();
	}

	/** The last request's body for a path ("" when it had none, null when never requested). */
	public String lastBody(String path) { return lastBodies.get(norm(path)); }

	/** The last request's raw query string for a path ("" when it had none, null when never requested). */
	public String lastQuery(String path) { return lastQueries.get(norm(path)); }

	/** The last request's decoded parameters (query string and form body) for a path. */
	public Map<String, String> lastParams(String path) {
		Map<String, String> p = lastParams.get(norm(path));
		return p == null ? Collections.<String, String>emptyMap() : p;
	}

	/** The text of the last status posted to the Twitter stand-in, or null. */
	public String lastTweet() { return lastTweet; }

	// ---------------------------------------------------------------- requests

	private static final class Req
	{
		HttpExchange ex;
		String path;
		Map<String, String> params = new LinkedHashMap<String, String>();

		String p(String key) { return params.get(key); }
		String id() { return String.valueOf(params.get("product_id")).trim(); }
		String header(String name) { return ex.getRequestHeaders().getFirst(name); }
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.ex = ex;
			r.path = norm(ex.getRequestURI().getPath());
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			parseForm(query, r.params);
			String type = r.header("Content-Type");
			if ((type != null && type.contains("x-www-form-urlencoded"))
					|| (type == null && body.contains("=") && !body.trim().startsWith("{"))) {
				parseForm(body, r.params);
			}
			hits.computeIfAbsent(r.path, k -> new AtomicInteger()).incrementAndGet();
			lastBodies.put(r.path, body);
			lastQueries.put(r.path, query == null ? "" : query);
			lastParams.put(r.path, Collections.unmodifiableMap(new LinkedHashMap<String, String>(r.params)));
			route(r);
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(Req r) throws IOException {
		String p = r.path;
		if (p.equals("/service/diamonds/search")) json(r, diamondSearch(r));
		else if (p.equals("/service/diamonds/details")) json(r, diamondDetails(r));
		else if (p.equals("/service/gallery/search")) json(r, gallerySearch(r));
		else if (p.equals("/service/gallery/product")) json(r, galleryProduct(r));
		else if (p.equals("/service/gallery/images")) json(r, galleryImages(r));
		else if (p.equals("/service/news")) json(r, news());
		else if (p.equals("/service/specials")) json(r, specials());
		else if (p.equals("/service/blog")) json(r, blog());
		else if (p.equals("/service/campaign")) json(r, campaign(r));
		else if (p.equals("/service/facebook/gallery")) json(r, facebookGallery(r));
		else if (p.equals("/service/facebook/diamond")) json(r, facebookDiamond(r));
		else if (p.equals("/service/buynow") || p.startsWith("/service/buynow/")) buyNow(r);
		else if (p.startsWith("/track/")) text(r, 200, "ok");
		else if (p.matches("/images/[A-Za-z0-9_. -]+\\.png")) send(r.ex, 200, "image/png", png(p.substring(8)));
		else if (p.equals("/twitter/oauth/access_token")) twitterAccessToken(r);
		else if (p.equals("/twitter/1/statuses/update.json")) twitterUpdate(r);
		else if (p.equals("/twitter/1/account/verify_credentials.json")) { if (authorized(r)) json(r, twitterUser()); }
		else text(r, 404, "not found: " + p);
	}

	// ---------------------------------------------------------------- diamonds

	private JsonObject diamondSearch(Req r) {
		JsonObject f = filter(r.p("filterParameters"));
		Set<String> types = names(f, "Type"), shapes = names(f, "Shape");
		double[] carat = range(f, "Carat", "caratfrom", "caratto"), price = range(f, "Price", "pricefrom", "priceto");
		double[] clarity = range(f, "Clarity", "clarityfrom", "clarityto"), color = range(f, "Color", "colorfrom", "colorto");
		List<Diamond> found = new ArrayList<Diamond>();
		for (Diamond d : data.diamonds) {
			if (accepts(types, d.typeName()) && accepts(shapes, d.shapeName()) && in(carat, d.carat)
					&& in(clarity, d.clarity) && in(color, d.color) && in(price, d.price)) found.add(d);
		}
		JsonArray products = new JsonArray();
		for (Diamond d : page(found, r.p("offset"), DIAMOND_PAGE)) {
			products.add(obj("image", image("diamond-" + d.lot), "link", buyLink(d.lot), "shape", d.shapeName(),
					"carat", d.caratText(), "color", d.colorCode(), "clarity", d.clarityCode(), "cut_grade", d.cut(),
					"wire_price", String.valueOf(d.wirePrice()), "price", String.valueOf(d.price),
					"display_type", d.typeKey(), "lot_number", d.lotNumber(), "id", String.valueOf(d.id),
					"selling_price", StoreCatalog.money(d.price)));
		}
		return obj("status", true, "products", products, "count", found.size());
	}

	/**
	 * Image rule by lot number: aset, hearts and ideal_scope are missing when lot % 5 == 0,
	 * fluorescence when lot % 7 == 0; more_detail.images (and verify_lab_report_link) is missing
	 * when lot % 3 == 0; otherwise sarin is missing when lot % 4 == 1 and lab_report when lot % 4 == 2.
	 */
	private JsonObject diamondDetails(Req r) {
		Diamond d = data.diamondsByLot.get(r.id());
		if (d == null) return obj("status", false);
		int lot = d.lot;
		boolean scopes = lot % 5 != 0, moreImages = lot % 3 != 0;
		JsonObject images = obj("aset", scopes ? image("aset-" + lot) : null, "hearts", scopes ? image("hearts-" + lot) : null,
				"ideal_scope", scopes ? image("ideal_scope-" + lot) : null,
				"fluorescence", lot % 7 != 0 ? image("fluorescence-" + lot) : null, "diamond", image("diamond-" + lot));
		double width = 6.45 * Math.cbrt(d.carat), depth = 59.5 + lot % 30 / 10.0;
		JsonObject detail = obj("title", d.title(), "shape", d.shapeName(), "report", d.type % 2 == 0 ? "AGS" : "GIA",
				"carat", d.caratText(), "color", d.colorCode(), "clarity", d.clarityCode(),
				"Measurements", String.format(Locale.US, "%.2f x %.2f x %.2f mm", width * StoreCatalog.SHAPE_RATIO[d.shape], width, width * depth / 100),
				"Wire Price", StoreCatalog.money(d.wirePrice()), "Price", StoreCatalog.money(d.price), "Type", d.typeName(),
				"images", images);
		String verify = moreImages ? base + "/track/verify-" + lot : null;
		JsonObject more = obj("Lab Cut Grade", d.cut(), "Light Performance", StoreCatalog.CUTS[(lot / 3) % 4],
				"Polish", StoreCatalog.FINISH[lot % 3], "Symmetry", StoreCatalog.FINISH[(lot / 2) % 3],
				"Table %", decimal(53.0 + lot % 50 / 10.0), "Depth %", decimal(depth), "Crown %", decimal(14.0 + lot % 25 / 10.0),
				"Crown Angle", decimal(33.5 + lot % 30 / 10.0), "Star %", decimal(45.0 + lot % 10),
				"Pav Angle", decimal(40.6 + lot % 7 / 10.0), "Pavillion %", decimal(42.5 + lot % 12 / 10.0),
				"Lower Girdle %", decimal(75.0 + lot % 10),
				"girdle_min_max_per", decimal(2.2 + lot % 5 / 10.0) + "% - " + decimal(3.0 + lot % 5 / 10.0) + "%",
				"Girdle", StoreCatalog.GIRDLES[lot % 3], "Culet", lot % 2 == 0 ? "None" : "Pointed",
				"Fluorescence", d.type == 2 ? "Medium Blue" : StoreCatalog.FLUORESCENCE[lot % 2],
				"verify_lab_report_link", verify,
				"images", !moreImages ? null : obj("sarin", lot % 4 != 1 ? image("sarin-" + lot) : null,
						"lab_report", lot % 4 != 2 ? image("lab_report-" + lot) : null,
						"verify_lab_report", obj("img_url", image("verify_lab_report-" + lot), "url", verify)));
		return obj("status", true, "body", obj("diamond_details", detail, "more_detail", more));
	}

	// ---------------------------------------------------------------- gallery

	private JsonObject gallerySearch(Req r) {
		JsonObject f = filter(r.p("filterParameters"));
		Set<String> categories = names(f, "Categories"), metals = names(f, "Metals"), stones = names(f, "Stones");
		double[] price = range(f, "Price", "pricefrom", "priceto");
		List<Product> found = new ArrayList<Product>();
		for (Product p : data.products) {
			boolean metalInRange = false;
			for (int m : p.metals) metalInRange |= acceptsMetal(metals, m) && in(price, p.price(m));
			if (metalInRange && accepts(categories, p.categoryName()) && accepts(stones, p.stoneName())) found.add(p);
		}
		JsonArray list = new JsonArray();
		for (Product p : page(found, r.p("offset"), GALLERY_PAGE)) {
			list.add(obj("product_id", p.productId(), "image_id", p.imageId(1), "images_thumb_small", image("gallery-" + p.id + "-thumb")));
		}
		return obj("status", true, "Products", list, "total_products", found.size());
	}

	private JsonObject galleryProduct(Req r) {
		Product p = data.productsById.get(r.id());
		if (p == null) return obj("status", false);
		JsonObject o = obj("status", true, "product_id", p.productId(), "item_name", p.name(),
				"ring_size", p.category <= 5 || p.category == 9 ? "4 - 9" : "N/A",
				"setting_type", StoreCatalog.SETTING_TYPES[p.index % 4], "item_description", description(p));
		JsonArray prices = new JsonArray(), metals = new JsonArray();
		for (int m : p.metals) {
			String prefix = StoreCatalog.METAL_PREFIX[m];
			o.addProperty(prefix + "_price", StoreCatalog.money(p.price(m)));
			prices.add(new JsonPrimitive(StoreCatalog.money(p.price(m))));
			metals.add(new JsonPrimitive(BGUtils.GallerySettings[m]));
			JsonArray images = new JsonArray();
			for (int k = 1; k <= 3; k++) images.add(new JsonPrimitive(image("gallery-" + p.id + "-" + prefix + "-" + k)));
			o.add(prefix + "_images", images);
		}
		o.add("Prices", prices);
		o.add("Metals", metals);
		return o;
	}

	private JsonObject galleryImages(Req r) {
		Product p = data.productsById.get(r.id());
		if (p == null) return obj("status", "false");
		JsonArray images = new JsonArray();
		for (int k = 1; k <= p.imageCount(); k++) {
			int metal = p.imageMetal(k);
			JsonObject details = obj("metal_type", BGUtils.GallerySettings[metal], "name", p.name(), "number", p.productId(),
					"price", p.price(metal), "type", p.categoryName(), "productAvailable", p.id % 5 == 0 ? "no" : "yes",
					"setting_only", p.category < 3 || p.category == 9 ? "yes" : "no");
			images.add(obj("image_id", p.imageId(k), "image_url", image("gallery-" + p.id + "-" + k),
					"product_id", p.productId(), "product_url", buyLink(p.id), "product_details", details));
		}
		return obj("status", "true", "Product", obj("Images", images));
	}

	private static String description(Product p) {
		StringBuilder metals = new StringBuilder();
		for (int m : p.metals) metals.append(metals.length() == 0 ? "" : ", ").append(BGUtils.GallerySettings[m]);
		return p.name() + " set with " + p.stoneName().toLowerCase(Locale.US) + ", offered in " + metals + ". Style " + p.id + ".";
	}

	// ---------------------------------------------------------------- news, specials, blog, campaign

	private JsonObject news() {
		JsonObject byDate = new JsonObject();
		for (int i = 0; i < StoreCatalog.NEWS.length; i++) {
			String[] n = StoreCatalog.NEWS[i];
			if (!byDate.has(n[0])) byDate.add(n[0], new JsonArray());
			byDate.getAsJsonArray(n[0]).add(obj("id", String.valueOf(i + 1), "title", n[1], "description", n[2],
					"url", base + "/track/news-" + (i + 1), "type", "news", "created", n[0] + " 09:00:00", "modified", n[0] + " 09:00:00"));
		}
		return obj("status", true, "News", byDate);
	}

	/** The first product of four categories, at 15% off its lowest price. */
	private JsonObject specials() {
		JsonArray list = new JsonArray();
		for (int c : new int[] { 0, 3, 6, 11 }) {
			Product p = data.productsById.get(String.valueOf(2000 + c * 100 + 1));
			int was = p.price(p.metals[0]);
			list.add(obj("id", p.productId(), "product_url", buyLink(p.id), "price", StoreCatalog.money((int) Math.round(was * 0.85)),
					"image_url", image("gallery-" + p.id + "-thumb"), "product_name", p.name(),
					"description", "Was " + StoreCatalog.money(was) + ". " + description(p)));
		}
		return obj("status", true, "Specials", list);
	}

	private JsonObject blog() {
		JsonArray feeds = new JsonArray();
		for (int i = 0; i < StoreCatalog.BLOG.length; i++) {
			String[] b = StoreCatalog.BLOG[i];
			feeds.add(obj("title", b[0], "date", b[1], "link", base + "/track/blog-" + (i + 1), "description", b[2]));
		}
		return obj("status", true, "rssfeeds", feeds);
	}

	private JsonObject campaign(Req r) {
		String type = r.p("type");
		for (String[] c : StoreCatalog.CAMPAIGNS) {
			if (c[0].equals(r.p("id"))) {
				boolean noType = type == null || type.isEmpty() || type.equals("null");
				return obj("status", true, "message", obj("type", noType ? c[2] : type, "id", c[0], "utm_campaign", c[1]));
			}
		}
		return obj("status", false);
	}

	// ---------------------------------------------------------------- facebook, buy now

	private JsonObject facebookGallery(Req r) {
		Product p = data.productsById.get(r.id());
		if (p == null) return obj("status", false);
		int k = 1;
		for (int i = 1; i <= p.imageCount(); i++) if (p.imageId(i).equals(r.p("image_id"))) k = i;
		int metal = p.imageMetal(k);
		return obj("status", true, "properties", obj("Metal", BGUtils.GallerySettings[metal], "Type", p.categoryName(),
				"image", image("gallery-" + p.id + "-" + k), "Product_name", p.name(), "Product_no", p.productId(),
				"Price", StoreCatalog.money(p.price(metal)), "href", buyLink(p.id)));
	}

	private JsonObject facebookDiamond(Req r) {
		Diamond d = data.diamondsByLot.get(r.id());
		if (d == null) return obj("status", false);
		return obj("status", true, "details", obj("image", image("diamond-" + d.lot), "type", d.typeName(),
				"link", buyLink(d.lot), "price", StoreCatalog.money(d.price), "shape", d.shapeName(),
				"size", d.caratText(), "color", d.colorCode(), "clarity", d.clarityCode()));
	}

	/** The buy-now page for product_id (parameter, or the path after /service/buynow/). */
	private void buyNow(Req r) throws IOException {
		String id = r.p("product_id");
		if ((id == null || id.isEmpty()) && r.path.startsWith("/service/buynow/")) id = r.path.substring(16);
		id = id == null ? "" : id.trim();
		Diamond d = data.diamondsByLot.get(id);
		Product p = data.productsById.get(id);
		String title, price = null, line;
		if (d != null) {
			title = d.title();
			price = StoreCatalog.money(d.price);
			line = "Lot " + d.lot + ": " + d.colorCode() + " colour, " + d.clarityCode() + " clarity, " + d.cut() + " cut";
		} else if (p != null) {
			title = p.name();
			int metal = p.metals[0];
			for (int m : p.metals) if (BGUtils.GallerySettingsView[m].equals(r.p("setting"))) metal = m;
			price = StoreCatalog.money(p.price(metal));
			line = "Style " + p.id + " in " + BGUtils.GallerySettings[metal];
		} else {
			title = "Product " + (id.isEmpty() ? "(none)" : id);
			line = "This product is not in the catalogue.";
		}
		String campaign = r.p("utm_campaign");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Buy Now - " + esc(title) + "</title></head><body>"
				+ "<h1>" + esc(title) + "</h1>" + (price == null ? "" : "<p class=\"price\">Price: " + price + "</p>")
				+ "<p>" + esc(line) + "</p>" + (campaign == null ? "" : "<p>Campaign: " + esc(campaign) + "</p>")
				+ "<form method=\"post\" action=\"/service/buynow\"><input type=\"hidden\" name=\"product_id\" value=\""
				+ esc(id) + "\"><button type=\"submit\">Add to cart</button></form></body></html>";
		send(r.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private String buyLink(int id) {
		return base + "/service/buynow/" + id;
	}

	// ---------------------------------------------------------------- twitter stand-in

	private static String secret(String kind) {
		return Integer.toHexString((kind + ":" + TWITTER_USER).hashCode());
	}

	/** xAuth: x_auth_username, x_auth_password and x_auth_mode=client_auth, under an OAuth header. */
	private void twitterAccessToken(Req r) throws IOException {
		String auth = r.header("Authorization");
		// Real Twitter also checks the consumer key and the OAuth signature on an xAuth token
		// request. Here any Authorization header that starts with "OAuth" passes, and only the
		// mode, user name and password are checked.
		if (auth == null || !auth.startsWith("OAuth")) text(r, 401, "Missing OAuth Authorization header");
		else if (!"client_auth".equals(r.p("x_auth_mode")) || !TWITTER_USER.equals(r.p("x_auth_username"))
				|| !TWITTER_PASSWORD.equals(r.p("x_auth_password"))) text(r, 401, "Invalid user name or password");
		else text(r, 200, "oauth_token=" + ACCESS_TOKEN + "&oauth_token_secret=" + secret("secret") + "&user_id="
				+ TWITTER_USER_ID + "&screen_name=" + TWITTER_USER + "&x_auth_expires=0");
	}

	/** True when the request carries an OAuth header with the access token issued here; else replies 401. */
	private boolean authorized(Req r) throws IOException {
		String auth = r.header("Authorization");
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
		// Real Twitter verifies the OAuth signature, timestamp and nonce of each signed request.
		// This check only compares the decoded oauth_token value with the one token issued here,
		// so a request with a wrong or missing signature is still accepted.
		if (auth != null && auth.startsWith("OAuth") && m.find() && ACCESS_TOKEN.equals(decode(m.group(1)))) return true;
		send(r.ex, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}".getBytes(StandardCharsets.UTF_8));
		return false;
	}

	private void twitterUpdate(Req r) throws IOException {
		if (!authorized(r)) return;
		String text = r.p("status");
		// Real Twitter also rejects a status that repeats a recent one from the same account. This
		// check has no such rule, so posting the same text twice succeeds both times and is
		// counted twice.
		String error = text == null || text.trim().isEmpty() ? "Status is missing."
				: text.codePointCount(0, text.length()) > 140 ? "Status is over 140 characters." : null;
		if (error != null) {
			byte[] body = gson.toJson(obj("error", error, "request", "/1/statuses/update.json")).getBytes(StandardCharsets.UTF_8);
			send(r.ex, 403, "application/json", body);
			return;
		}
		int n;
		synchronized (this) {
			n = tweets.incrementAndGet();
			lastTweet = text;
		}
		json(r, obj("id", 100000L + n, "text", text, "source", "web", "created_at", twitterDate(n), "truncated", false,
				"favorited", false, "retweet_count", 0, "retweeted", false, "user", twitterUser()));
	}

	private JsonObject twitterUser() {
		return obj("id", TWITTER_USER_ID, "name", "Jewellery Shopper", "screen_name", TWITTER_USER, "location", "London",
				"description", "Shopping for diamonds.", "profile_image_url", image("twitter-" + TWITTER_USER), "protected", false,
				"followers_count", 12, "friends_count", 34, "favourites_count", 0, "statuses_count", tweets.get(),
				"utc_offset", 0, "time_zone", "London", "lang", "en", "created_at", twitterDate(0));
	}

	/** Twitter's date format; status n is dated n minutes after 2012-03-01 10:00 GMT. */
	private static String twitterDate(int n) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(1330596000000L + n * 60000L));
	}

	// ---------------------------------------------------------------- helpers

	/** A JSON object from key, value pairs; values are String, Number, Boolean or JSON; null values are left out. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else if (v != null) o.addProperty(k, v.toString());
		}
		return o;
	}

	private String image(String name) {
		return base + "/images/" + name + ".png";
	}

	private static String decimal(double v) {
		return String.format(Locale.US, "%.1f", v);
	}

	private static String norm(String path) {
		String p = path == null || path.isEmpty() ? "/" : path;
		while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) into.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	/** The filterParameters JSON object; missing or unreadable filters filter nothing. */
	private static JsonObject filter(String json) {
		try {
			JsonElement e = new JsonParser().parse(json == null ? "{}" : json);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** Lower-cased names of a filter list; null (anything goes) when the list is missing or empty. */
	private static Set<String> names(JsonObject f, String key) {
		JsonElement e = f.get(key);
		Set<String> out = new HashSet<String>();
		for (JsonElement x : e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()) {
			if (x.isJsonPrimitive()) out.add(x.getAsString().trim().toLowerCase(Locale.US));
		}
		if (e != null && e.isJsonPrimitive()) out.add(e.getAsString().trim().toLowerCase(Locale.US));
		return out.isEmpty() ? null : out;
	}

	private static boolean accepts(Set<String> names, String name) {
		return names == null || names.contains(name.toLowerCase(Locale.US));
	}

	/** Filter metal names ("White Gold", "Platinum") against a product metal ("14K White Gold"). */
	private static boolean acceptsMetal(Set<String> names, int metal) {
		String setting = BGUtils.GallerySettings[metal].toLowerCase(Locale.US);
		if (names == null) return true;
		for (String n : names) if (setting.equals(n) || setting.endsWith(" " + n)) return true;
		return false;
	}

	/** An inclusive {from, to} range from an object of two number strings; open where missing. */
	private static double[] range(JsonObject f, String key, String from, String to) {
		JsonElement e = f.get(key);
		JsonObject o = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		double lo = number(o.get(from), Double.NEGATIVE_INFINITY), hi = number(o.get(to), Double.POSITIVE_INFINITY);
		return new double[] { Math.min(lo, hi), Math.max(lo, hi) };
	}

	private static double number(JsonElement e, double fallback) {
		try {
			return e == null || !e.isJsonPrimitive() ? fallback : Double.parseDouble(e.getAsString().replaceAll("[^0-9.]", ""));
		} catch (NumberFormatException x) {
			return fallback;
		}
	}

	private static boolean in(double[] range, double v) {
		return v >= range[0] - 1e-9 && v <= range[1] + 1e-9;
	}

	/** Page number "offset" (from 1) of a list. */
	private static <T> List<T> page(List<T> all, String offset, int size) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(offset == null ? "1" : offset.trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int from = (int) Math.min((long) (page - 1) * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void json(Req r, JsonObject o) throws IOException {
		send(r.ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void text(Req r, int code, String s) throws IOException {
		send(r.ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 48x48 solid-colour PNG whose colour comes from the CRC of the name. */
	static byte[] png(String name) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(name.getBytes(StandardCharsets.UTF_8));
		long c = crc.getValue();
		int[] pixels = new int[48 * 48];
		Arrays.fill(pixels, (int) (0x282828 + (c & 0xbfbfbf)));
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 48, 48, pixels, 0, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
