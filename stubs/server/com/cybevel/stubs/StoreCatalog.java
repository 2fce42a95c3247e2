package com.cybevel.stubs;

import com.cybevel.service.BGUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data of the replacement store web service (see StoreServer): a diamond catalogue and a
 * gallery catalogue built from short deterministic rules, plus the few news, blog and campaign
 * entries. Names come from BGUtils, so the app's filters and this data always agree.
 */
final class StoreCatalog
{
	static final String[] TYPE_KEYS = { "elm_stone_signature", "elm_stone_select", "elm_stone_blue",
			"everything_else" };
	static final String[] CUTS = { "Ideal", "Excellent", "Very Good", "Good" };
	static final String[] FINISH = { "Excellent", "Very Good", "Good" };
	static final String[] GIRDLES = { "Thin to Medium", "Medium", "Medium to Slightly Thick" };
	static final String[] FLUORESCENCE = { "None", "Faint", "Medium Blue" };
	/** Length to width ratio of each shape in BGUtils.DiamondShapes, for the measurements. */
	static final double[] SHAPE_RATIO = { 1.0, 1.0, 1.0, 1.0, 1.05, 1.45, 1.25, 1.4, 1.55, 1.0, 2.0 };

	/** Gallery categories: every name of the five BGUtils category lists, in screen order. */
	static final String[] CATEGORIES = concat(BGUtils.GalleryEngagementRings, BGUtils.GalleryEternityBands,
			BGUtils.GalleryDiamondsEarrings, BGUtils.GalleryCustomJewelry, BGUtils.GalleryOthers);
	/** What one item of each category is called. */
	static final String[] ITEM_NOUNS = { "Solitaire Engagement Ring", "3 Stone Engagement Ring",
			"Pave Engagement Ring", "Diamond Band", "Men's Band", "Classic Band", "Diamond Studs",
			"Fashion Earrings", "Earring Jackets", "Custom Engagement Ring", "Custom Pendant",
			"Tennis Bracelet", "Diamond Pendant" };
	static final String[] STYLES = { "Classic", "Cathedral", "Vintage", "Halo", "Tapered", "Knife-Edge" };
	static final String[] SETTING_TYPES = { "Prong", "Bezel", "Channel", "Pave" };
	/** Metal sets as indexes into BGUtils.GallerySettings, in the order PickerPopUpString expects
	 *  (golds first as white, yellow, rose; Palladium before Platinum; Platinum last). */
	static final int[][] METAL_SETS = { { 0, 1, 3 }, { 0, 1, 4, 3 }, { 0, 1, 2, 4, 3 } };
	/** Price factor and GalleryInfoResponse field prefix per BGUtils.GallerySettings index. */
	static final double[] METAL_FACTOR = { 1.0, 1.0, 1.02, 1.45, 1.15 };
	static final String[] METAL_PREFIX = { "white", "yellow", "rose", "platinum", "palladium" };

	static final String[][] NEWS = {
			{ "2012-03-12", "Spring Diamond Event", "Selected Elm Stone Signature diamonds at event prices all month." },
			{ "2012-03-12", "New Halo Settings", "Six new halo engagement settings join the gallery." },
			{ "2012-02-27", "Extended Weekend Hours", "The showroom now opens on Sundays from 11am to 5pm." },
			{ "2012-02-14", "Valentine's Winners", "Congratulations to the three winners of our Valentine's draw." },
			{ "2012-02-14", "Free Engraving", "Every band ordered in February is engraved free of charge." },
			{ "2012-01-30", "Elm Stone Blue Arrives", "Our new blue-fluorescent Elm Stone Blue collection is in store." } };
	static final String[][] BLOG = {
			{ "How to Read a Lab Report", "Mon, 12 Mar 2012 09:00:00 +0000", "Cut, colour, clarity and carat explained line by line." },
			{ "Platinum or White Gold?", "Mon, 05 Mar 2012 09:00:00 +0000", "What sets the two white metals apart, and what each costs to keep." },
			{ "Hearts and Arrows", "Mon, 27 Feb 2012 09:00:00 +0000", "What the ideal scope and hearts images tell you about symmetry." },
			{ "Choosing a Ring Size", "Mon, 20 Feb 2012 09:00:00 +0000", "Three ways to find her size without spoiling the surprise." } };
	/** Campaigns: id, utm_campaign, default type. */
	static final String[][] CAMPAIGNS = { { "1001", "spring_diamond_event", "diamonds" },
			{ "1002", "anniversary_gifts", "gallery" } };

	static final class Diamond
	{
		int id, lot, type, shape, color, clarity, price;
		double carat;

		String lotNumber() { return String.valueOf(lot); }
		String typeKey() { return TYPE_KEYS[type]; }
		String typeName() { return BGUtils.DiamondTypes[type]; }
		String shapeName() { return BGUtils.DiamondShapes[shape]; }
		String caratText() { return String.format(Locale.US, "%.2f", carat); }
		String colorCode() { return BGUtils.DiamondColor[color]; }
		String clarityCode() { return BGUtils.DiamondClarity[clarity]; }
		int wirePrice() { return (int) Math.round(price * 0.97); }
		String cut() { return CUTS[lot % CUTS.length]; }
		String title() { return caratText() + " Carat " + shapeName() + " " + typeName() + " Diamond"; }
	}

	static final class Product
	{
		int id, category, index, stone, base;
		int[] metals;

		String productId() { return String.valueOf(id); }
		String categoryName() { return CATEGORIES[category]; }
		String name() { return STYLES[index % STYLES.length] + " " + ITEM_NOUNS[category]; }
		String stoneName() { return BGUtils.GalleryStoneTypes[stone]; }
		int price(int metal) { return (int) (Math.round(base * METAL_FACTOR[metal] / 5.0) * 5); }
		int imageCount() { return 3 + id % 2; }
		String imageId(int k) { return id + "" + k; }
		/** The metal (BGUtils.GallerySettings index) image k (1-based) shows. */
		int imageMetal(int k) { return metals[(k - 1) % metals.length]; }
		boolean offers(int metal) { for (int m : metals) if (m == metal) return true; return false; }
	}

	final List<Diamond> diamonds = new ArrayList<Diamond>();
	final Map<String, Diamond> diamondsByLot = new LinkedHashMap<String, Diamond>();
	final List<Product> products = new ArrayList<Product>();
	final Map<String, Product> productsById = new LinkedHashMap<String, Product>();

	StoreCatalog() {
		// Diamonds: every type x shape; Round gets 110 stones, every other shape 30. Lot numbers are
		// (type+1)*100000 + (shape+1)*1000 + n, so they are unique and tell the type at a glance.
		for (int t = 0; t < TYPE_KEYS.length; t++) {
			for (int s = 0; s < BGUtils.DiamondShapes.length; s++) {
				int n = s == 0 ? 110 : 30;
				for (int i = 0; i < n; i++) {
					Diamond d = new Diamond();
					d.id = diamonds.size() + 1;
					d.lot = (t + 1) * 100000 + (s + 1) * 1000 + i + 1;
					d.type = t;
					d.shape = s;
					d.carat = Math.round((0.20 + ((i * 37 + s * 11 + t * 5) % 120) * 0.04) * 100) / 100.0;
					d.color = (i * 3 + s + t) % BGUtils.DiamondColor.length;
					d.clarity = (i * 5 + s * 2 + t) % BGUtils.DiamondClarity.length;
					double typeFactor = new double[] { 1.25, 1.1, 1.2, 1.0 }[t];
					d.price = (int) Math.round(1800 * d.carat * d.carat * (1 + (10 - d.color) * 0.05)
							* (1 + (6 - d.clarity) * 0.05) * typeFactor);
					diamonds.add(d);
					diamondsByLot.put(d.lotNumber(), d);
				}
			}
		}
		// Gallery: 12 products in each engagement-ring category, 6 in every other; three in four
		// are set with round diamonds; the metal set cycles through METAL_SETS.
		for (int c = 0; c < CATEGORIES.length; c++) {
			int n = c < BGUtils.GalleryEngagementRings.length ? 12 : 6;
			for (int i = 0; i < n; i++) {
				Product p = new Product();
				p.id = 2000 + c * 100 + i + 1;
				p.category = c;
				p.index = i;
				p.stone = i % 4 == 3 ? 1 + (i / 4) % 2 : 0;
				p.metals = METAL_SETS[(i + c) % METAL_SETS.length];
				p.base = 700 + ((i * 53 + c * 29) % 40) * 125;
				products.add(p);
				productsById.put(p.productId(), p);
			}
		}
	}

	static String money(int amount) {
		return String.format(Locale.US, "$%,d", amount);
	}

	private static String[] concat(String[]... lists) {
		List<String> all = new ArrayList<String>();
		for (String[] l : lists) all.addAll(Arrays.asList(l));
		return all.toArray(new String[0]);
	}
}
