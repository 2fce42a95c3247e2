package com.cybevel.service;

/**
 * Addresses of the store's web service. Every URL is built from one base address, read from the
 * system property "cybevel.service.url" and defaulting to the store's own host. URLs that take
 * parameters end with "?", since the tasks append "key=value&..." straight onto them.
 */
public class BGServiceUrls
{
	public static final String BASE_URL_PROPERTY = "cybevel.service.url";
	private static BGServiceUrls _instance;

	public final String BASE_URL;
	public final String BGD_SEARCH_DIAMONDS;
	public final String BGD_DIAMOND_DETAILS;
	public final String BGD_EMAIL_CONTENT;
	public final String BGD_NEWS;
	public final String BGD_SPECIALS;
	public final String BGD_BLOG;
	public final String BGD_CAMPAIGN_URL;
	public final String BGD_FACEBOOK_DETAIL;
	public final String BGD_FACEBOOK_DIAMOND_DETAIL;
	public final String BGD_GALLERY_SEARCH;
	public final String BGD_GALLERY_PRODUCT_INFO;
	public final String BGD_GALLERY_PRODUCT_IMAGES;

	/**
	 * The shared instance; it is built again when the base address setting has changed.
	 */
	public static BGServiceUrls getInstance() {
		// Read on every call, so a changed property takes effect at the next getInstance.
		String base = System.getProperty(BASE_URL_PROPERTY, "http://www.jewelry-store.example");
		// Unsynchronized: callers racing here may each build an instance, with identical URLs for
		// the same base.
		if (_instance == null || !_instance.BASE_URL.equals(base)) {
			_instance = new BGServiceUrls(base);
		}
		return _instance;
	}

	private BGServiceUrls(String base) {
		// The base must not end in "/", or every URL below gets a double slash.
		BASE_URL = base;
		BGD_SEARCH_DIAMONDS = base + "/service/diamonds/search?";
		BGD_DIAMOND_DETAILS = base + "/service/diamonds/details?";
		// No trailing "?"; a diamond's buy-now link is this plus "/" and the lot, e.g.
		// ".../service/buynow/101003".
		BGD_EMAIL_CONTENT = base + "/service/buynow";
		BGD_NEWS = base + "/service/news";
		BGD_SPECIALS = base + "/service/specials";
		BGD_BLOG = base + "/service/blog";
		BGD_CAMPAIGN_URL = base + "/service/campaign?";
		BGD_FACEBOOK_DETAIL = base + "/service/facebook/gallery";
		BGD_FACEBOOK_DIAMOND_DETAIL = base + "/service/facebook/diamond";
		BGD_GALLERY_SEARCH = base + "/service/gallery/search?";
		BGD_GALLERY_PRODUCT_INFO = base + "/service/gallery/product?";
		BGD_GALLERY_PRODUCT_IMAGES = base + "/service/gallery/images?";
	}
}
