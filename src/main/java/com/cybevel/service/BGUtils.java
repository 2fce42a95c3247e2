package com.cybevel.service;

/**
 * The names the filter screens use, both as preference keys ("true"/"false") and as the values
 * sent to the service. Each array is in the row order of its screen.
 */
public class BGUtils
{
	/**
	 * Entries are preference keys, so renaming one loses the choice stored under the old name.
	 */
	public static final String[] DiamondTypes = { "Elm Stone Signature", "Elm Stone Select",
			"Elm Stone Blue", "Everything Else" };

	public static final String[] DiamondShapes = { "Round", "Quadex", "Princess", "Asscher",
			"Cushion", "Emerald", "Radiant", "Oval", "Pear", "Heart", "Marquise" };

	/** The colour wheel's codes; the search sends indexes into this list. */
	public static final String[] DiamondColor = { "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N" };

	/** The clarity wheel's codes; the search sends indexes into this list. */
	public static final String[] DiamondClarity = { "IF", "VVS1", "VVS2", "VS1", "VS2", "SI1",
			"SI2" };

	/**
	 * The default Categories subtitle, "(Solitaire, 3 Stone, Pave & Side Stone)", lists this
	 * array's entries; keep them in step.
	 */
	public static final String[] GalleryEngagementRings = { "Solitaire", "3 Stone",
			"Pave & Side Stone" };
	public static final String[] GalleryEternityBands = { "Diamond Bands", "Men's Bands",
			"Classic Bands" };
	public static final String[] GalleryDiamondsEarrings = { "Studs", "Fashion", "Jackets" };
	public static final String[] GalleryCustomJewelry = { "Custom Engagement Rings",
			"Custom Jewelry" };
	public static final String[] GalleryOthers = { "Bracelets", "Pendants" };

	/**
	 * Entry 0, "Platinum", is the default Metals subtitle.
	 */
	public static final String[] GalleryMetals = { "Platinum", "Rose Gold", "Yellow Gold",
			"White Gold", "Palladium" };

	/**
	 * Entry 0, "Round Diamonds", is the default Stones subtitle.
	 */
	public static final String[] GalleryStoneTypes = { "Round Diamonds", "Fancy Shaped Diamonds",
			"Colored Stones" };

	/** A product's metal names, and at the same index the setting value the buy-now page takes. */
	public static final String[] GallerySettings = { "14K White Gold", "14K Yellow Gold",
			"14K Rose Gold", "Platinum", "Palladium" };
	/**
	 * Must match GallerySettings in length and order: index 0 pairs "14K White Gold" with
	 * "white_gold".
	 */
	public static final String[] GallerySettingsView = { "white_gold", "yellow_gold", "rose_gold",
			"platinum", "palladium" };
}
