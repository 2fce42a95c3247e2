package com.cybevel.service;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * State the screens share for the life of the process. The sort defaults are the values the two
 * Clear buttons write back.
 */
public class BGGlobals
{
	/** Analytics account the tracker sessions are started with. */
	public static String WEB_ID = "UA-00000000-1";
	/** Set by the splash screen, the first screen to run. */
	public static File CACHE_DIRECTORY;
	/**
	 * Statics live as long as the process, so every value here outlasts the screen that set it.
	 */
	public static int screen_width;

	// Diamond list paging and refresh flags
	public static int diamondCounter = 1;
	/**
	 * Flags keep their last value until some screen writes them again; a recreated screen sees the
	 * old state.
	 */
	public static boolean checkDiamondFlag = true;
	public static boolean diamondSortCheck;
	public static String diamondSortString;
	public static boolean sleepCheck;
	public static boolean sleepCheckDiamond;
	public static boolean refetchDiamonds;
	public static boolean moreCheck;

	// Gallery grid paging and refresh flags
	public static int galleryCounter = 1;
	public static boolean checkGalleryFlag = true;
	public static boolean gallerySortCheck = true;
	public static boolean loadgalleryCheck;
	public static boolean checkflag;

	// Diamond sort ranges and row subtitles (Type, Shape, Carat, Color, Clarity, Price)
	public static String[] diamond_sort_subTitles = { "(Elm Stone Signature)", "(Round)",
			"(0.23-20.56)", "(D-J)", "(IF-SI2)", "(300-100000)" };
	/**
	 * These defaults are the ranges shown in diamond_sort_subTitles; the Clear button writes them
	 * back, so change both together.
	 */
	public static String minCaratRange = "00.23";
	public static String maxCaratRange = "20.56";
	/**
	 * Letter codes of BGUtils.DiamondColor: D to J covers indexes 0 to 6 of that list.
	 */
	public static String minColorRange = "D";
	public static String maxColorRange = "J";
	/**
	 * Codes of BGUtils.DiamondClarity: IF to SI2 is indexes 0 to 6, the whole list.
	 */
	public static String minClarityRange = "IF";
	public static String maxClarityRange = "SI2";
	/**
	 * Prices are held as text, like the other range bounds.
	 */
	public static String minPriceRange = "300";
	public static String maxPriceRange = "100000";

	// Gallery sort row subtitles (Categories, Price, Metals, Stones) and price range
	public static String[] gallery_sort_subTitles = { "(Solitaire, 3 Stone, Pave & Side Stone)",
			"(300-100000)", "(Platinum)", "(Round Diamonds)" };
	/**
	 * A separate pair from the diamond price range; each sort screen has its own bounds, with the
	 * same defaults.
	 */
	public static String minPriceRangeGLRY = "300";
	public static String maxPriceRangeGLRY = "100000";

	// Gallery product shown in the info screen and its image viewer
	public static ArrayList<String> imageList = new ArrayList<String>();
	public static int currentGalleryPosition;
	public static int metal_type_num;
	public static String buyNowGalleryMetal;

	// Diamond shown in the detail screens
	public static String diamond_link;
	public static String DiamondTitle;
	public static String signature_product_id;
	public static String signature_product_type;
	public static String select_product_id;
	public static String select_product_type;
	public static String everything_product_id;
	public static String everything_product_type;

	// Values handed to the signature more-details screen
	public static String sign_extra_lab_cut;
	public static String sign_extra_light;
	public static String sign_extra_polish;
	public static String sign_extra_symmetry;
	public static String sign_extra_table;
	public static String sign_extra_depth;
	public static String sign_extra_crown_percent;
	public static String sign_extra_crown_angle;
	public static String sign_extra_star;
	public static String sign_extra_pav_angle;
	public static String sign_extra_pavillion;
	public static String sign_extra_lower_girdle;
	public static String sign_extra_girdle_min_max;
	public static String sign_extra_girdle;
	public static String sign_extra_culet;
	public static String sign_extra_fluorescence;
	public static String sign_extra_sarin;
	public static String sign_extra_lab_report;
	public static String sign_extra_verify;
	public static String sign_verifyLabReportUrl;

	// Values handed to the select and everything-else more-details screens
	public static String select_extra_lab_cut;
	public static String select_extra_polish;
	public static String select_extra_symmetry;
	public static String select_extra_table;
	public static String select_extra_depth;
	public static String select_extra_crown_percent;
	public static String select_extra_pavillion;
	public static String select_extra_girdle;
	public static String select_extra_culet;
	public static String select_extra_fluorescence;
	public static String select_extra_verify;

	/**
	 * Shows a spinner dialog with the given title and message and returns it.
	 */
	public static ProgressDialog createProgressDialog(Context context, String title, String message) {
		// The true argument makes the spinner indeterminate; this overload leaves the dialog
		// non-cancelable, so the caller has to dismiss it.
		return ProgressDialog.show(context, title, message, true);
	}
}
