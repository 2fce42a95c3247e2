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
import java.util.zip.DeflaterOutputStream;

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
			if (lastPort > 0) {
				try {
					http = HttpServer.create(new InetSocketAddress(loopback, lastPort), 0);
				} catch (IOException busy) {
					http = null;
				}
			}
			if (http == null) http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			StoreServer s = new StoreServer(http);
			http.start();
			lastPort = http.getAddress().getPort();
			System.setProperty("cybevel.service.url", s.base);
			System.setProperty("twitter4j.oauth.requestTokenURL", s.base + "/twitter/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", s.base + "/twitter/oauth/authorize");
			System.setProperty("twitter4j.oauth.authenticationURL", s.base + "/twitter/oauth/authenticate");
			// twitter4j 2.1.11's xAuth (OAuthAuthorization.getOAuthAccessToken(user, password))
			// rewrites an access token URL that starts with "http://" to "https://"; the scheme is
			// case-insensitive, so "HTTP://" keeps it on this plain-HTTP server.
			System.setProperty("twitter4j.oauth.accessTokenURL", "HTTP" + s.base.substring(4) + "/twitter/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", s.base + "/twitter/1/");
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

	/** The last request's decoded parameters (query and form body) for a path. */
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
		else if (p.matches("/images/[A-Za-z0-9_.-]+\\.png")) send(r.ex, 200, "image/png", png(p.substring(8)));
		else if (p.equals("/twitter/oauth/access_token")) twitterAccessToken(r);
		else if (p.equals("/twitter/1/statuses/update.json")) twitterUpdate(r);
		else if (p.equals("/twitter/1/account/verify_credentials.json")) twitterVerify(r);
		else text(r, 404, "not found: " + p);
	}

	// ---------------------------------------------------------------- diamonds

	private JsonObject diamondSearch(Req r) {
		JsonObject f = filter(r.p("filterParameters"));
		Set<String> types = names(f, "Type"), shapes = names(f, "Shape");
		double[] carat = range(f, "Carat", "caratfrom", "caratto");
		double[] clarity = range(f, "Clarity", "clarityfrom", "clarityto");
		double[] color = range(f, "Color", "colorfrom", "colorto");
		double[] price = range(f, "Price", "pricefrom", "priceto");
		List<Diamond> found = new ArrayList<Diamond>();
		for (Diamond d : data.diamonds) {
			if (accepts(types, d.typeName()) && accepts(shapes, d.shapeName()) && in(carat, d.carat)
					&& in(clarity, d.clarity) && in(color, d.color) && in(price, d.price)) found.add(d);
		}
		JsonArray products = new JsonArray();
		for (Diamond d : page(found, r.p("offset"), DIAMOND_PAGE)) {
			JsonObject o = new JsonObject();
			o.addProperty("image", image("diamond-" + d.lot));
			o.addProperty("link", base + "/service/buynow/" + d.lot);
			o.addProperty("shape", d.shapeName());
			o.addProperty("carat", d.caratText());
			o.addProperty("color", d.colorCode());
			o.addProperty("clarity", d.clarityCode());
			o.addProperty("cut_grade", d.cut());
			o.addProperty("wire_price", String.valueOf(d.wirePrice()));
			o.addProperty("price", String.valueOf(d.price));
			o.addProperty("display_type", d.typeKey());
			o.addProperty("lot_number", d.lotNumber());
			o.addProperty("id", String.valueOf(d.id));
			o.addProperty("selling_price", StoreCatalog.money(d.price));
			products.add(o);
		}
		JsonObject reply = status(true);
		reply.add("products", products);
		reply.addProperty("count", found.size());
		return reply;
	}

	/**
	 * Image rule by lot number: aset, hearts and ideal_scope are missing when lot % 5 == 0,
	 * fluorescence when lot % 7 == 0; more_detail.images (and verify_lab_report_link) is missing
	 * when lot % 3 == 0; otherwise sarin is missing when lot % 4 == 1 and lab_report when lot % 4 == 2.
	 */
	private JsonObject diamondDetails(Req r) {
		Diamond d = data.diamondsByLot.get(String.valueOf(r.p("product_id")).trim());
		if (d == null) return status(false);
		int lot = d.lot;
		JsonObject images = new JsonObject();
		if (lot % 5 != 0) {
			images.addProperty("aset", image("aset-" + lot));
			images.addProperty("hearts", image("hearts-" + lot));
			images.addProperty("ideal_scope", image("ideal_scope-" + lot));
		}
		if (lot % 7 != 0) images.addProperty("fluorescence", image("fluorescence-" + lot));
		images.addProperty("diamond", image("diamond-" + lot));
		double width = 6.45 * Math.cbrt(d.carat), depthPct = 59.5 + lot % 30 / 10.0;
		JsonObject detail = new JsonObject();
		detail.addProperty("title", d.title());
		detail.addProperty("shape", d.shapeName());
		detail.addProperty("report", d.type % 2 == 0 ? "AGS" : "GIA");
		detail.addProperty("carat", d.caratText());
		detail.addProperty("color", d.colorCode());
		detail.addProperty("clarity", d.clarityCode());
		detail.addProperty("Measurements", String.format(Locale.US, "%.2f x %.2f x %.2f mm",
				width * StoreCatalog.SHAPE_RATIO[d.shape], width, width * depthPct / 100));
		detail.addProperty("Wire Price", StoreCatalog.money(d.wirePrice()));
		detail.addProperty("Price", StoreCatalog.money(d.price));
		detail.addProperty("Type", d.typeName());
		detail.add("images", images);
		JsonObject more = new JsonObject();
		more.addProperty("Lab Cut Grade", d.cut());
		more.addProperty("Light Performance", StoreCatalog.CUTS[(lot / 3) % 4]);
		more.addProperty("Polish", StoreCatalog.FINISH[lot % 3]);
		more.addProperty("Symmetry", StoreCatalog.FINISH[(lot / 2) % 3]);
		more.addProperty("Table %", decimal(53.0 + lot % 50 / 10.0));
		more.addProperty("Depth %", decimal(depthPct));
		more.addProperty("Crown %", decimal(14.0 + lot % 25 / 10.0));
		more.addProperty("Crown Angle", decimal(33.5 + lot % 30 / 10.0));
		more.addProperty("Star %", decimal(45.0 + lot % 10));
		more.addProperty("Pav Angle", decimal(40.6 + lot % 7 / 10.0));
		more.addProperty("Pavillion %", decimal(42.5 + lot % 12 / 10.0));
		more.addProperty("Lower Girdle %", decimal(75.0 + lot % 10));
		more.addProperty("girdle_min_max_per", decimal(2.2 + lot % 5 / 10.0) + "% - " + decimal(3.0 + lot % 5 / 10.0) + "%");
		more.addProperty("Girdle", StoreCatalog.GIRDLES[lot % 3]);
		more.addProperty("Culet", lot % 2 == 0 ? "None" : "Pointed");
		more.addProperty("Fluorescence", d.type == 2 ? "Medium Blue" : StoreCatalog.FLUORESCENCE[lot % 2]);
		if (lot % 3 != 0) {
			String verify = base + "/track/verify-" + lot;
			more.addProperty("verify_lab_report_link", verify);
			JsonObject moreImages = new JsonObject();
			if (lot % 4 != 1) moreImages.addProperty("sarin", image("sarin-" + lot));
			if (lot % 4 != 2) moreImages.addProperty("lab_report", image("lab_report-" + lot));
			JsonObject v = new JsonObject();
			v.addProperty("img_url", image("verify_lab_report-" + lot));
			v.addProperty("url", verify);
			moreImages.add("verify_lab_report", v);
			more.add("images", moreImages);
		}
		JsonObject body = new JsonObject();
		body.add("diamond_details", detail);
		body.add("more_detail", more);
		JsonObject reply = status(true);
		reply.add("body", body);
		return reply;
	}

	// ---------------------------------------------------------------- gallery

	private JsonObject gallerySearch(Req r) {
		JsonObject f = filter(r.p("filterParameters"));
		Set<String> categories = names(f, "Categories"), metals = names(f, "Metals"), stones = names(f, "Stones");
		double[] price = range(f, "Price", "pricefrom", "priceto");
		List<Product> found = new ArrayList<Product>();
		for (Product p : data.products) {
			if (!accepts(categories, p.categoryName()) || !accepts(stones, p.stoneName())) continue;
			boolean metalInRange = false;
			for (int m : p.metals) {
				metalInRange |= acceptsMetal(metals, m) && in(price, p.price(m));
			}
			if (metalInRange) found.add(p);
		}
		JsonArray list = new JsonArray();
		for (Product p : page(found, r.p("offset"), GALLERY_PAGE)) {
			JsonObject o = new JsonObject();
			o.addProperty("product_id", p.productId());
			o.addProperty("image_id", p.imageId(1));
			o.addProperty("images_thumb_small", image("gallery-" + p.id + "-thumb"));
			list.add(o);
		}
		JsonObject reply = status(true);
		reply.add("Products", list);
		reply.addProperty("total_products", found.size());
		return reply;
	}

	private JsonObject galleryProduct(Req r) {
		Product p = product(r);
		if (p == null) return status(false);
		JsonObject o = status(true);
		o.addProperty("product_id", p.productId());
		o.addProperty("item_name", p.name());
		o.addProperty("ring_size", p.category <= 5 || p.category == 9 ? "4 - 9" : "N/A");
		o.addProperty("setting_type", StoreCatalog.SETTING_TYPES[p.index % 4]);
		o.addProperty("item_description", description(p));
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
		Product p = product(r);
		if (p == null) return status(false);
		JsonArray images = new JsonArray();
		for (int k = 1; k <= p.imageCount(); k++) {
			int metal = p.imageMetal(k);
			JsonObject details = new JsonObject();
			details.addProperty("metal_type", BGUtils.GallerySettings[metal]);
			details.addProperty("name", p.name());
			details.addProperty("number", p.productId());
			details.addProperty("price", p.price(metal));
			details.addProperty("type", p.categoryName());
			details.addProperty("productAvailable", p.id % 5 == 0 ? "no" : "yes");
			details.addProperty("setting_only", p.category < 3 || p.category == 9 ? "yes" : "no");
			JsonObject o = new JsonObject();
			o.addProperty("image_id", p.imageId(k));
			o.addProperty("image_url", image("gallery-" + p.id + "-" + k));
			o.addProperty("product_id", p.productId());
			o.addProperty("product_url", base + "/service/buynow/" + p.id);
			o.add("product_details", details);
			images.add(o);
		}
		JsonObject product = new JsonObject();
		product.add("Images", images);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "true");
		reply.add("Product", product);
		return reply;
	}

	private Product product(Req r) {
		return data.productsById.get(String.valueOf(r.p("product_id")).trim());
	}

	private static String description(Product p) {
		StringBuilder metals = new StringBuilder();
		for (int m : p.metals) metals.append(metals.length() == 0 ? "" : ", ").append(BGUtils.GallerySettings[m]);
		return p.name() + " set with " + p.stoneName().toLowerCase(Locale.US) + ", offered in " + metals
				+ ". Style " + p.id + ".";
	}

	// ---------------------------------------------------------------- news, specials, blog, campaign

	private JsonObject news() {
		JsonObject byDate = new JsonObject();
		for (int i = 0; i < StoreCatalog.NEWS.length; i++) {
			String[] n = StoreCatalog.NEWS[i];
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(i + 1));
			o.addProperty("title", n[1]);
			o.addProperty("description", n[2]);
			o.addProperty("url", base + "/track/news-" + (i + 1));
			o.addProperty("type", "news");
			o.addProperty("created", n[0] + " 09:00:00");
			o.addProperty("modified", n[0] + " 09:00:00");
			if (!byDate.has(n[0])) byDate.add(n[0], new JsonArray());
			byDate.getAsJsonArray(n[0]).add(o);
		}
		JsonObject reply = status(true);
		reply.add("News", byDate);
		return reply;
	}

	/** The first product of four categories, at 15% off its lowest price. */
	private JsonObject specials() {
		JsonArray list = new JsonArray();
		for (int c : new int[] { 0, 3, 6, 11 }) {
			Product p = data.productsById.get(String.valueOf(2000 + c * 100 + 1));
			int was = p.price(p.metals[0]);
			JsonObject o = new JsonObject();
			o.addProperty("id", p.productId());
			o.addProperty("product_url", base + "/service/buynow/" + p.id);
			o.addProperty("price", StoreCatalog.money((int) Math.round(was * 0.85)));
			o.addProperty("image_url", image("gallery-" + p.id + "-thumb"));
			o.addProperty("product_name", p.name());
			o.addProperty("description", "Was " + StoreCatalog.money(was) + ". " + description(p));
			list.add(o);
		}
		JsonObject reply = status(true);
		reply.add("Specials", list);
		return reply;
	}

	private JsonObject blog() {
		JsonArray feeds = new JsonArray();
		for (int i = 0; i < StoreCatalog.BLOG.length; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("title", StoreCatalog.BLOG[i][0]);
			o.addProperty("date", StoreCatalog.BLOG[i][1]);
			o.addProperty("link", base + "/track/blog-" + (i + 1));
			o.addProperty("description", StoreCatalog.BLOG[i][2]);
			feeds.add(o);
		}
		JsonObject reply = status(true);
		reply.add("rssfeeds", feeds);
		return reply;
	}

	private JsonObject campaign(Req r) {
		for (String[] c : StoreCatalog.CAMPAIGNS) {
			if (c[0].equals(r.p("id"))) {
				JsonObject message = new JsonObject();
				String type = r.p("type");
				message.addProperty("type", type == null || type.isEmpty() || type.equals("null") ? c[2] : type);
				message.addProperty("id", c[0]);
				message.addProperty("utm_campaign", c[1]);
				JsonObject reply = status(true);
				reply.add("message", message);
				return reply;
			}
		}
		return status(false);
	}

	// ---------------------------------------------------------------- facebook, buy now

	private JsonObject facebookGallery(Req r) {
		Product p = product(r);
		if (p == null) return status(false);
		int k = 1;
		for (int i = 1; i <= p.imageCount(); i++) if (p.imageId(i).equals(r.p("image_id"))) k = i;
		int metal = p.imageMetal(k);
		JsonObject props = new JsonObject();
		props.addProperty("Metal", BGUtils.GallerySettings[metal]);
		props.addProperty("Type", p.categoryName());
		props.addProperty("image", image("gallery-" + p.id + "-" + k));
		props.addProperty("Product_name", p.name());
		props.addProperty("Product_no", p.productId());
		props.addProperty("Price", StoreCatalog.money(p.price(metal)));
		props.addProperty("href", base + "/service/buynow/" + p.id);
		JsonObject reply = status(true);
		reply.add("properties", props);
		return reply;
	}

	private JsonObject facebookDiamond(Req r) {
		Diamond d = data.diamondsByLot.get(String.valueOf(r.p("product_id")).trim());
		if (d == null) return status(false);
		JsonObject details = new JsonObject();
		details.addProperty("image", image("diamond-" + d.lot));
		details.addProperty("type", d.typeName());
		details.addProperty("link", base + "/service/buynow/" + d.lot);
		details.addProperty("price", StoreCatalog.money(d.price));
		details.addProperty("shape", d.shapeName());
		details.addProperty("size", d.caratText());
		details.addProperty("color", d.colorCode());
		details.addProperty("clarity", d.clarityCode());
		JsonObject reply = status(true);
		reply.add("details", details);
		return reply;
	}

	/** The buy-now page for product_id (parameter, or the path after /service/buynow/). */
	private void buyNow(Req r) throws IOException {
		String id = r.p("product_id");
		if ((id == null || id.isEmpty()) && r.path.startsWith("/service/buynow/")) id = r.path.substring(16);
		id = id == null ? "" : id.trim();
		Diamond d = data.diamondsByLot.get(id);
		Product p = data.productsById.get(id);
		String title, price = null, lines = "";
		if (d != null) {
			title = d.title();
			price = StoreCatalog.money(d.price);
			lines = "<p>Lot " + d.lot + ": " + d.colorCode() + " colour, " + d.clarityCode() + " clarity, " + d.cut() + " cut</p>";
		} else if (p != null) {
			title = p.name();
			int metal = p.metals[0];
			for (int m : p.metals) if (BGUtils.GallerySettingsView[m].equals(r.p("setting"))) metal = m;
			price = StoreCatalog.money(p.price(metal));
			lines = "<p>Style " + p.id + " in " + BGUtils.GallerySettings[metal] + "</p>";
		} else {
			title = "Product " + (id.isEmpty() ? "(none)" : id);
			lines = "<p>This product is not in the catalogue.</p>";
		}
		String campaign = r.p("utm_campaign");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Buy Now - " + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + (price == null ? "" : "<p class=\"price\">Price: " + price + "</p>")
				+ lines + (campaign == null ? "" : "<p>Campaign: " + esc(campaign) + "</p>")
				+ "<form method=\"post\" action=\"/service/buynow\"><input type=\"hidden\" name=\"product_id\" value=\""
				+ esc(id) + "\"><button type=\"submit\">Add to cart</button></form></body></html>";
		send(r.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- twitter stand-in

	private static String token(String kind) {
		return Integer.toHexString((kind + ":" + TWITTER_USER).hashCode());
	}

	private static final String ACCESS_TOKEN = TWITTER_USER_ID + "-" + token("token");

	private void twitterAccessToken(Req r) throws IOException {
		String auth = r.header("Authorization");
		if (auth == null || !auth.startsWith("OAuth")) { text(r, 401, "Missing OAuth Authorization header"); return; }
		if (!"client_auth".equals(r.p("x_auth_mode")) || !TWITTER_USER.equals(r.p("x_auth_username"))
				|| !TWITTER_PASSWORD.equals(r.p("x_auth_password"))) {
			text(r, 401, "Invalid user name or password");
			return;
		}
		text(r, 200, "oauth_token=" + ACCESS_TOKEN + "&oauth_token_secret=" + token("secret") + "&user_id="
				+ TWITTER_USER_ID + "&screen_name=" + TWITTER_USER + "&x_auth_expires=0");
	}

	/** True when the request carries an OAuth header with the access token this server issued. */
	private boolean authorized(Req r) throws IOException {
		String auth = r.header("Authorization");
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
		if (auth != null && auth.startsWith("OAuth") && m.find() && ACCESS_TOKEN.equals(decode(m.group(1)))) return true;
		send(r.ex, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}".getBytes(StandardCharsets.UTF_8));
		return false;
	}

	private void twitterUpdate(Req r) throws IOException {
		if (!authorized(r)) return;
		String text = r.p("status");
		String error = text == null || text.trim().isEmpty() ? "Status is missing."
				: text.codePointCount(0, text.length()) > 140 ? "Status is over 140 characters." : null;
		if (error != null) {
			JsonObject e = new JsonObject();
			e.addProperty("error", error);
			e.addProperty("request", "/1/statuses/update.json");
			send(r.ex, 403, "application/json", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		int n = tweets.incrementAndGet();
		lastTweet = text;
		JsonObject s = new JsonObject();
		s.addProperty("id", 100000L + n);
		s.addProperty("text", text);
		s.addProperty("source", "web");
		s.addProperty("created_at", twitterDate(n));
		s.addProperty("truncated", false);
		s.addProperty("favorited", false);
		s.addProperty("retweet_count", 0);
		s.addProperty("retweeted", false);
		s.add("user", twitterUser(n));
		json(r, s);
	}

	private void twitterVerify(Req r) throws IOException {
		if (authorized(r)) json(r, twitterUser(tweets.get()));
	}

	private JsonObject twitterUser(int statuses) {
		JsonObject u = new JsonObject();
		u.addProperty("id", TWITTER_USER_ID);
		u.addProperty("name", "Jewellery Shopper");
		u.addProperty("screen_name", TWITTER_USER);
		u.addProperty("location", "London");
		u.addProperty("description", "Shopping for diamonds.");
		u.addProperty("profile_image_url", image("twitter-" + TWITTER_USER));
		u.addProperty("protected", false);
		u.addProperty("followers_count", 12);
		u.addProperty("friends_count", 34);
		u.addProperty("favourites_count", 0);
		u.addProperty("statuses_count", statuses);
		u.addProperty("utc_offset", 0);
		u.addProperty("time_zone", "London");
		u.addProperty("lang", "en");
		u.addProperty("created_at", twitterDate(0));
		return u;
	}

	/** Twitter's date format; status n is dated n minutes after 2012-03-01 10:00 GMT. */
	private static String twitterDate(int n) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(1330596000000L + n * 60000L));
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject status(boolean ok) {
		JsonObject o = new JsonObject();
		o.addProperty("status", ok);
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
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			into.putIfAbsent(k, v);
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
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) out.add(x.getAsString().trim().toLowerCase(Locale.US));
		} else if (e != null && e.isJsonPrimitive()) {
			out.add(e.getAsString().trim().toLowerCase(Locale.US));
		}
		return out.isEmpty() ? null : out;
	}

	private static boolean accepts(Set<String> names, String name) {
		return names == null || names.contains(name.toLowerCase(Locale.US));
	}

	/** Filter metal names ("White Gold", "Platinum") against a product metal ("14K White Gold"). */
	private static boolean acceptsMetal(Set<String> names, int metal) {
		if (names == null) return true;
		String setting = BGUtils.GallerySettings[metal].toLowerCase(Locale.US);
		for (String n : names) if (setting.equals(n) || setting.endsWith(" " + n)) return true;
		return false;
	}

	/** An inclusive {from, to} range from an object of two number strings; open where missing. */
	private static double[] range(JsonObject f, String key, String from, String to) {
		double[] r = { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
		JsonElement e = f.get(key);
		if (e != null && e.isJsonObject()) {
			r[0] = number(e.getAsJsonObject().get(from), r[0]);
			r[1] = number(e.getAsJsonObject().get(to), r[1]);
		}
		if (r[0] > r[1]) r = new double[] { r[1], r[0] };
		return r;
	}

	private static double number(JsonElement e, double fallback) {
		if (e == null || !e.isJsonPrimitive()) return fallback;
		try {
			return Double.parseDouble(e.getAsString().replaceAll("[^0-9.]", ""));
		} catch (NumberFormatException x) {
			return fallback;
		}
	}

	private static boolean in(double[] range, double v) {
		return v >= range[0] - 1e-9 && v <= range[1] + 1e-9;
	}

	/** Page number "offset" (from 1) of a list. */
	private static <T> List<T> page(List<T> all, String offset, int size) {
		int page = 1;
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

	/** A 48x48 solid-colour PNG; the colour comes from the CRC of the name. */
	static byte[] png(String name) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(name.getBytes(StandardCharsets.UTF_8));
		long c = crc.getValue();
		int size = 48;
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int at = y * (1 + 3 * size) + 1 + 3 * x;
				raw[at] = (byte) (40 + (c & 0xbf));
				raw[at + 1] = (byte) (40 + ((c >> 8) & 0xbf));
				raw[at + 2] = (byte) (40 + ((c >> 16) & 0xbf));
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			z.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
