/*
 * Shows a paged list of diamonds fetched from a search service, using filters kept in shared
 * preferences. onResume decides whether to reset paging state and then calls getDiamondContent,
 * which builds a JSON filter, compares it with BGGlobals.diamondSortString and, when needed, calls
 * getDiamondItems to send an async request with the filter and BGGlobals.diamondCounter as the
 * page. The reply arrives in responseReceived, which appends the products to diamondDescVec, adds
 * a new adapter section to the MergeAdapter, and shows a load-more footer after a full page.
 * Static BGGlobals flags carry state between lifecycle calls: onStop and the back or home keys set
 * flags that the next onResume reads.
 */
package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.responseVO.DiamondResponseBody;
import com.cybevel.responseVO.DiamondResponseVO;
import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGServiceUrls;
import com.cybevel.service.BGUtils;
import com.cybevel.service.HttpAsyncTask;
import com.cybevel.service.HttpResponseDelegate;
import com.cybevel.service.ImageLoader;
import com.cybevel.service.vo.BaseVO;
import com.cybevel.service.vo.RequestVO;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the delegate for its own requests, because getDiamondItems passes itself as
 * vo.delegate, so replies come back through responseReceived and responseFailure.
 */
public class BGDiamondsActivity extends Activity implements
		HttpResponseDelegate {

	/**
	 * Holds only the most recent page; diamondDescVec holds every page loaded since the last
	 * reset.
	 */
	private DiamondResponseBody[] diamonds;
	private ImageLoader imageLoader;
	private Activity activity;
	private DiamondListAdapter adapter;
	private LayoutInflater mInflater;

	public String result;

	/**
	 * Set to products.length / 50 from the latest reply: 50 items give 1, 49 give 0, 120 give 2,
	 * so it is nonzero only after a page of at least 50.
	 */
	private int counter;
	private View footer;
	private TextView txtVwLoadMore;
	/**
	 * Receives one DiamondListAdapter per page; it is replaced whenever paging restarts from page
	 * one.
	 */
	private MergeAdapter madapter = new MergeAdapter();
	private DiamondResponseVO response;
	/**
	 * Number of items received since the last reset, used to scroll back to where the newest page
	 * begins.
	 */
	private int listPos = 0;
	private GoogleAnalyticsTracker tracker;
	private ProgressDialog mProgressDialog;

	private ListView diamondlist;
	/**
	 * All three preference fields open this same file, so only the key names separate types,
	 * shapes, and carat or range values.
	 */
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	public SharedPreferences diamondTypesPreferences;
	public SharedPreferences.Editor diamondTypesEditor;
	public SharedPreferences diamondShapesPreferences;
	public SharedPreferences.Editor diamondShapesEditor;
	public SharedPreferences diamondCaratPreferences;
	/**
	 * Its order matches the merged list's rows, so a click position maps straight to a product;
	 * onDestroy sets it to null, and both response callbacks check for that.
	 */
	public Vector<DiamondResponseBody> diamondDescVec = new Vector<DiamondResponseBody>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The list is built before tracking starts; an existing tracker is reused with a new
		// session, and a newly created one is used as is.
		setUpList();
		if (BGTabActivity.isTrackerSet() == false) {
			tracker = BGTabActivity.createTracker();
		}else{
			tracker = BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID, this);
		}
		tracker.trackPageView("/Diamonds");
		tracker.dispatch();
	}

	/**
	 * Runs from onCreate and again for every non-empty reply, so each page inflates a fresh
	 * ListView, footer, click listener and ImageLoader; the loaded rows persist only in madapter
	 * and diamondDescVec.
	 */
	private void setUpList() {
		setContentView(R.layout.diamond_list);
		imageLoader = new ImageLoader(this);
		activity = this;

		diamondlist = (ListView) findViewById(R.id.list);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list for layout parameters but not attached; responseReceived adds
		// it as a footer only when another page may exist.
		footer = inflater.inflate(R.layout.list_footer, diamondlist, false);

		diamondlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				
				// The position indexes diamondDescVec, which holds every loaded product in the
				// same order as the adapter sections.
				DiamondResponseBody localData = diamondDescVec.get(position);

				// Signature and blue stones both open BGSignatureDiamonds, select stones open
				// BGSignatureSelect, and everything_else opens BGEverythingElse; any other
				// display_type starts nothing. The link travels through the static
				// BGGlobals.diamond_link, not the intent.
				if (localData.display_type.equals("elm_stone_signature") || localData.display_type.equals("elm_stone_blue")) {
					Intent intent = new Intent(item.getContext(),
							BGSignatureDiamonds.class);
					intent.putExtra("Product id", localData.lot_number);
					intent.putExtra("Product type", localData.display_type);
					BGGlobals.diamond_link = localData.link;
					startActivity(intent);
				} else if (localData.display_type
						.equals("elm_stone_select")) {
					Intent intent = new Intent(item.getContext(),
							BGSignatureSelect.class);
					intent.putExtra("Product id", localData.lot_number);
					intent.putExtra("Product type", localData.display_type);
					BGGlobals.diamond_link = localData.link;
					startActivity(intent);
				} else if (localData.display_type
						.equals("everything_else")) {
					Intent intent = new Intent(item.getContext(),
							BGEverythingElse.class);
					intent.putExtra("Product id", localData.lot_number);
					intent.putExtra("Product type", localData.display_type);
					BGGlobals.diamond_link = localData.link;
					startActivity(intent);
				}
			}
			
		});

			// All three calls name the same file and mode, so they return the same preference
			// store.
			diamondTypesPreferences = getSharedPreferences(PREFS_READ_WRITE,
					Context.MODE_PRIVATE);
			diamondShapesPreferences = getSharedPreferences(PREFS_READ_WRITE,
					Context.MODE_PRIVATE);
			diamondCaratPreferences = getSharedPreferences(PREFS_READ_WRITE,
					Context.MODE_PRIVATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.standard_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			try {
				// Saving the last built filter and setting refetchDiamonds makes getDiamondContent
				// see an unchanged filter and request page one again; if the preferences changed
				// since, the mismatch branch also restarts at page one.
				BGGlobals.diamondSortString = result;
				diamondDescVec.clear();
				listPos = 0;
				madapter = new MergeAdapter();
				BGGlobals.diamondCounter = 1;
				if (counter > 0) {
					BGGlobals.checkDiamondFlag = true;
				}
				BGGlobals.refetchDiamonds = true;
				getDiamondContent();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_quit:
			// Opens the sort screen with an empty "key" extra rather than leaving the app.
			Intent in = new Intent(this, BGDiamondSortActivity.class);
			in.putExtra("key", "");
			startActivity(in);
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

	@Override
	public void responseReceived(BaseVO result) {
		
		// A reply that arrives after onDestroy has nothing left to fill.
		if (diamondDescVec == null) {
			return;
		}
		// The cast depends on getDiamondItems setting responseClass to DiamondResponseVO.
		response = (DiamondResponseVO) result;
		
		// Products are appended before the count check, so the vector stays in step with the rows
		// that will be shown.
		for (int i = 0; i < response.products.length; i++) {
			diamondDescVec.add(response.products[i]);
		}

		// a full page of 50 items means more may be available
		counter = response.products.length / 50;

		// A count of zero replaces the whole screen with the empty-gallery layout instead of a
		// list.
		if (response.count == 0) {
			setContentView(R.layout.gallery_empty);
		} else {
			setUpList();
				// After a 50-item page with the flag set, the footer appears; tapping it raises
				// diamondCounter from 1 to 2 and requests the second page.
				if (counter > 0 && BGGlobals.checkDiamondFlag) {
					diamondlist.addFooterView(footer, null, false);
					txtVwLoadMore = (TextView) findViewById(R.id.loadmoretext);
					txtVwLoadMore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// counter is read at tap time, so it reflects the latest reply rather
							// than the one that added the footer.
							if (counter != 0) {

								BGGlobals.diamondCounter++;
								getDiamondItems();
							}
						}
					});

					if (counter > 0) {
						BGGlobals.checkDiamondFlag = true;
					} else {
						BGGlobals.checkDiamondFlag = false;
					}
				} else {
					// When a short page arrives, e.g. 20 items with diamondCounter at 2, counter
					// is 0 and 2 > 0, so the footer is removed and the flag is set back to true
					// for the next full page.
					if (BGGlobals.diamondCounter > counter) {
						diamondlist.removeFooterView(footer);
						BGGlobals.checkDiamondFlag = true;
					}
				}

				Log.i("count", "value" + counter);
				try {

					// Each page gets its own adapter appended to madapter, so the merged count
					// grows by the page size on every reply until a reset.
					diamonds = response.products;

					adapter = new DiamondListAdapter(this, R.layout.listview, diamonds);
					madapter.addAdapter(adapter);
					int val = madapter.getCount();
					Log.i("count", "value" + val);
					diamondlist.setAdapter(madapter);

				} catch (Exception e) {
					Log.i("Errror", e.toString());
				}
		}
		// listPos still counts the earlier pages here: with 50 rows loaded and a second page
		// arriving, the selection is row 49, the last row of the previous page.
		diamondlist.setSelectionFromTop(listPos-1, 0);
		listPos += response.products.length;
		// The dialog was created in getDiamondItems right after the request was started.
		mProgressDialog.dismiss();
	}

	@Override
	public void responseFailure(String failureMessage) {
		if (diamondDescVec == null) {
			return;
		}
		mProgressDialog.dismiss();

		// ERROR MESSAGE
		AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
		alt_build
				.setMessage("No internet connection available, please try again later.")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// Only when OK is pressed is the screen replaced by the empty layout
							// with the connection message.
							public void onClick(DialogInterface arg0, int arg1) {
								setContentView(R.layout.gallery_empty);
								TextView emptyText = (TextView) findViewById(R.id.emptytext);
								emptyText.setText("Unable To Connect Server");
							}
						});
		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");
		alert.show();
	}

	/**
	 * Any exception during cleanup is swallowed, so a failed delete never interrupts onResume.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth first and stops at the first entry that cannot be removed, returning false and
	 * leaving the remaining entries; a plain file skips the loop and is deleted directly, and the
	 * cache directory itself is removed as well.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	protected void onResume() {
		super.onResume();
		
		trimCache(this);
		BGGlobals.sleepCheck = true;
		BGTabActivity.getInstance().setTitle("Diamonds");
		try {
			// sleepCheckDiamond is set by onStop and by back or home, so returning to the screen
			// keeps the list, and getDiamondContent then fetches only if the filter changed or a
			// sort check is pending; otherwise paging restarts from page one.
			if (BGGlobals.sleepCheckDiamond) {
				BGGlobals.refetchDiamonds = false;
				BGGlobals.sleepCheckDiamond = false;
			} else {
				BGGlobals.diamondSortString = result;
				diamondDescVec.clear();
				listPos = 0;
				madapter = null;
				madapter = new MergeAdapter();
				BGGlobals.diamondCounter = 1;
				if (counter > 0) {
					BGGlobals.checkDiamondFlag = true;
				}
				BGGlobals.refetchDiamonds = true;
			}
			// moreCheck is set by back or home; on page one it brings a fresh adapter and a
			// pending sort check, which makes getDiamondContent clear the list and fetch page one.
			if (BGGlobals.diamondCounter == 1) {
				if (BGGlobals.moreCheck) {
					madapter = null;
					madapter = new MergeAdapter();
					BGGlobals.moreCheck = false;
					BGGlobals.diamondSortCheck = true;
				}
			}
			getDiamondContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		diamondlist = null;
		diamonds = null;
		imageLoader = null;
		adapter = null;
		activity = null;
		mInflater = null;
		txtVwLoadMore = null;
		madapter = null;
		footer = null;
		response = null;
		diamondDescVec.clear();
		// Nulling the vector is the signal both response callbacks use to ignore replies that
		// arrive after the activity is gone.
		diamondDescVec = null;
		tracker = null;
		mProgressDialog = null;
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks that the next onResume returns from a stop, so the loaded list is kept.
		BGGlobals.sleepCheckDiamond = true;
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Each type or shape in the BGUtils arrays is included only when its stored value is the
	 * string "true"; a missing key yields "Value not found" and the entry is left out.
	 */
	public void getDiamondContent() throws JSONException {

		JSONObject diamondsObject = new JSONObject();

		// Type Options
		JSONObject diamondTypes = new JSONObject();
		JSONArray diamondTypesArray = new JSONArray();
		for (int i = 0; i < BGUtils.DiamondTypes.length; i++) {
			String isEnabled = diamondTypesPreferences.getString(
					BGUtils.DiamondTypes[i], "Value not found");

			if (isEnabled.equals("true")) {
				diamondTypesArray.put(BGUtils.DiamondTypes[i]);
			}
		}

		// Shape Options
		diamondTypes.put("Type", diamondTypesArray);
		JSONObject diamondShapes = new JSONObject();
		JSONArray diamondShapesArray = new JSONArray();

		for (int i = 0; i < BGUtils.DiamondShapes.length; i++) {
			String isEnabled = diamondShapesPreferences.getString(
					BGUtils.DiamondShapes[i], "Value not found");

			if (isEnabled.equals("true")) {
				diamondShapesArray.put(BGUtils.DiamondShapes[i]);
			}
		}

		diamondShapes.put("Shape", diamondShapesArray);

		// With no type enabled, "Elm Stone Signature" is sent and stored as "true"; shapes fall
		// back to "Round" the same way.
		if (diamondTypesArray.length() == 0) {
			diamondTypesArray.put("Elm Stone Signature");

			diamondTypesEditor = diamondTypesPreferences.edit();

			diamondTypesEditor.putString("Elm Stone Signature", "true");

			diamondTypesEditor.commit();
		}

		if (diamondShapesArray.length() == 0) {
			diamondShapesArray.put("Round");

			diamondShapesEditor = diamondShapesPreferences.edit();

			diamondShapesEditor.putString("Round", "true");

			diamondShapesEditor.commit();
		}

		diamondsObject.put("Type", diamondTypesArray);
		diamondsObject.put("Shape", diamondShapesArray);

		// Carat
		JSONObject diamondCarat = new JSONObject();
		// The carat values go through Float.parseFloat and back, so the default "00.23" becomes
		// "0.23"; a stored value that is not a number throws NumberFormatException out of this
		// method.
		diamondCarat.put("caratfrom", Float.toString(Float
				.parseFloat(diamondCaratPreferences.getString("caratFrom",
						"00.23"))));
		diamondCarat.put(
				"caratto",
				Float.toString(Float.parseFloat(diamondCaratPreferences
						.getString("caratTo", "20.56"))));

		diamondsObject.put("Carat", diamondCarat);

		// Clarity
		JSONObject diamondClarity = new JSONObject();
		// Clarity, color and price limits are sent exactly as stored, with defaults of 0 to 6, 0
		// to 6, and 300 to 100000.
		diamondClarity.put("clarityfrom",
				diamondCaratPreferences.getString("clarityFrom", "0"));
		diamondClarity.put("clarityto",
				diamondCaratPreferences.getString("clarityTo", "6"));

		diamondsObject.put("Clarity", diamondClarity);

		// Color
		JSONObject diamondColor = new JSONObject();
		diamondColor.put("colorfrom",
				diamondCaratPreferences.getString("colorFrom", "0"));
		diamondColor.put("colorto",
				diamondCaratPreferences.getString("colorTo", "6"));

		diamondsObject.put("Color", diamondColor);

		// Price
		JSONObject diamondPrice = new JSONObject();
		diamondPrice.put("pricefrom",
				diamondCaratPreferences.getString("fromd", "300"));
		diamondPrice.put("priceto",
				diamondCaratPreferences.getString("tod", "100000"));

		diamondsObject.put("Price", diamondPrice);

		// Kept in a public field because getDiamondItems sends it and refresh and onResume copy it
		// into diamondSortString.
		result = diamondsObject.toString();

		// Same filters as last time: the list is only fetched again when a sort check is pending
		// on the first page or BGGlobals.refetchDiamonds is set. Changed filters restart from page
		// one with a new merged adapter.
		if (BGGlobals.diamondSortString != null) {
			if (BGGlobals.diamondSortString.equalsIgnoreCase(result)) {
				// After the back key, diamondSortCheck is true and diamondCounter is 1, so this
				// branch clears the vector and fetches page one; listPos is reset after the
				// request starts but before its reply.
				if (BGGlobals.diamondSortCheck
						&& BGGlobals.diamondCounter == 1) {
					BGGlobals.diamondSortCheck = false;
					diamondDescVec.clear();
					getDiamondItems();
					listPos = 0;
				} else if (BGGlobals.refetchDiamonds) {
					getDiamondItems();
				}
			} else {
				BGGlobals.diamondSortString = result;
				diamondDescVec.clear();
				listPos = 0;
				madapter = new MergeAdapter();
				BGGlobals.diamondCounter = 1;
				if (counter > 0) {
					BGGlobals.checkDiamondFlag = true;
				}
				getDiamondItems();

			}
		} else {
			// With no earlier filter on record, this is treated as a first load at page one.
			BGGlobals.diamondSortString = result;
			BGGlobals.diamondSortCheck = false;
			BGGlobals.diamondCounter = 1;
			diamondDescVec.clear();
			listPos = 0;
			getDiamondItems();
		}
	}

	/**
	 * Sends the filter with BGGlobals.diamondCounter as "offset", a page number starting at 1 that
	 * each load-more tap raises by one, rather than an item count; the progress dialog it opens is
	 * closed by either response callback.
	 */
	public void getDiamondItems() {
		HttpAsyncTask task = new HttpAsyncTask();
		RequestVO vo = new RequestVO();
		vo.context = this;
		vo.delegate = this;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("filterParameters", result);
		params.put("offset", BGGlobals.diamondCounter);

		vo.params = params;
		vo.responseClass = DiamondResponseVO.class;
		vo.url = BGServiceUrls.getInstance().BGD_SEARCH_DIAMONDS;
		// need to start this to go to the service
		task.execute(vo);

		mProgressDialog = BGGlobals.createProgressDialog(this,"Working", "Loading...");
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This Flurry session is ended in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/Diamonds");
        FlurryAgent.onPageView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// right now, back and home work the same.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				// Back and home reset gallery and diamond paging to page one and set the flags
				// that make the next onResume start over; the key is still passed to the
				// superclass for default handling.
				BGGlobals.gallerySortCheck = true;
				BGGlobals.diamondSortCheck = true;
				BGGlobals.galleryCounter = 1;
				BGGlobals.diamondCounter = 1;
				BGGlobals.checkGalleryFlag = true;
				BGGlobals.moreCheck = true;
				BGGlobals.sleepCheck = true;
				BGGlobals.sleepCheckDiamond = true;
				BGGlobals.loadgalleryCheck = true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
				BGGlobals.gallerySortCheck = true;
				BGGlobals.diamondSortCheck = true;
				BGGlobals.galleryCounter = 1;
				BGGlobals.diamondCounter = 1;
				BGGlobals.checkGalleryFlag = true;
				BGGlobals.moreCheck = true;
				BGGlobals.sleepCheck = true;
				BGGlobals.sleepCheckDiamond = true;
				BGGlobals.loadgalleryCheck = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One instance is created for each page, wrapping only that page's array.
	 */
	private class DiamondListAdapter extends ArrayAdapter<DiamondResponseBody> {

		public DiamondListAdapter(Context context, int resource,
				DiamondResponseBody[] objects) {
			super(context, resource, objects);
			// Sets the outer activity's mInflater, so every instance shares the last one assigned.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and each call rewrites every field so a reused row keeps
			// none of its earlier text.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview, null);
			}

			DiamondResponseBody voe = getItem(position);
			TextView txt_shape = (TextView) convertView
					.findViewById(R.id.shape);
			if (txt_shape != null) {
				txt_shape.setText("Shape:" + voe.shape);

			}

			TextView txt_carat = (TextView) convertView
					.findViewById(R.id.carat);
			if (txt_carat != null) {
				txt_carat.setText("Carat:" + voe.carat);
			}

			TextView txt_color = (TextView) convertView
					.findViewById(R.id.color);
			if (txt_color != null) {
				txt_color.setText("Color:" + voe.color);
			}

			TextView txt_clarity = (TextView) convertView
					.findViewById(R.id.clarity);
			if (txt_clarity != null) {
				txt_clarity.setText("Clarity:" + voe.clarity);
			}

			TextView txt_price = (TextView) convertView
					.findViewById(R.id.price);
			if (txt_price != null) {
				txt_price.setText("Price:" + voe.selling_price);
			}

			// Known display_type codes get a readable label; any other code leaves the type blank.
			TextView txt_type = (TextView) convertView.findViewById(R.id.type);
			if (txt_type != null) {
				if (voe.display_type.equals("elm_stone_signature")) {
					txt_type.setText("Type: Elm Stone Signature");

				} else if (voe.display_type.equals("elm_stone_select")) {
					txt_type.setText("Type: Elm Stone Select");

				} else if (voe.display_type.equals("everything_else")) {
					txt_type.setText("Type: Everything Else");

				} else if (voe.display_type.equals("elm_stone_blue")) {
					txt_type.setText("Type: Elm Stone Blue");

				} else {
					txt_type.setText("");
				}
			}

			ImageView image = (ImageView) convertView
					.findViewById(R.id.item_image);
			// The row's tag is set to the image URL before DisplayImage runs; rows without an
			// image have their tag and drawable cleared so a recycled view shows no earlier
			// picture.
			if ((image != null) && (voe.image != null)) {
				image.setTag(voe.image);
				imageLoader
						.DisplayImage(voe.image, activity, image);
			} else if (image != null) {
				image.setTag(null);
				image.setImageDrawable(null);
			}

			return convertView;
		}
	}

}
