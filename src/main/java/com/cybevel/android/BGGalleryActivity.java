package com.cybevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevel.responseVO.GalleryResponse;
import com.cybevel.responseVO.GalleryResponseBody;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gallery tab: a grid of product thumbnails for the gallery filter saved by the sort screens,
 * loaded a page of 20 at a time (BGGlobals.galleryCounter is the page); a tap opens the product.
 */
public class BGGalleryActivity extends Activity implements HttpResponseDelegate {

	/**
	 * The sort screens write the filter choices under this name; the two must match, or the
	 * defaults are always used.
	 */
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	/** The service sends 20 products a page; a shorter page is the last one. */
	private static final int PAGE_SIZE = 20;
	/**
	 * Thumbnail side is the screen width divided by this; for example, a screen 1080 pixels wide
	 * gives 360-pixel squares.
	 */
	private static final int COLUMNS = 3;

	private GoogleAnalyticsTracker tracker;
	private ProgressDialog mProgressDialog;
	private ImageLoader imageLoader;
	private SharedPreferences galleryPreferences;
	private GridView grid;
	private ThumbnailAdapter adapter;
	private int itemBackground;
	/** Every product shown, all pages in arrival order, so a grid position indexes it. */
	private ArrayList<GalleryResponseBody> galleryVec = new ArrayList<GalleryResponseBody>();
	/** The page the grid holds up to; it equals BGGlobals.galleryCounter once that page arrived. */
	private int pages = 0;
	/** The filter JSON last sent. */
	public String result;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		if (BGTabActivity.isTrackerSet() == false) {
			tracker = BGTabActivity.createTracker();
		} else {
			tracker = BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID, this);
		}
		tracker.trackPageView("/Gallery");
		tracker.dispatch();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored before the adapter exists, since thumbnails take their size from it.
		BGGlobals.screen_width = metrics.widthPixels;
		TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
		itemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
		// The typed array must be recycled once the id is read.
		a.recycle();

		imageLoader = new ImageLoader(this);
		galleryPreferences = getSharedPreferences(PREFS_READ_WRITE, Context.MODE_PRIVATE);
		// The adapter wraps galleryVec itself, so changes to the list show after
		// notifyDataSetChanged.
		adapter = new ThumbnailAdapter(this, galleryVec);
		showGrid();
	}

	/** Sets the grid layout and binds the grid to the adapter that holds every page. */
	private void showGrid() {
		// Also called again after the empty layout has replaced the grid; the same adapter is
		// rebound, so loaded pages stay.
		setContentView(R.layout.image_gallery);
		grid = (GridView) findViewById(R.id.gallery_grid_view);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				GalleryResponseBody product = galleryVec.get(position);
				Intent intent = new Intent(BGGalleryActivity.this, GalleryInfoActivity.class);
				intent.putExtra("product_id", product.product_id);
				intent.putExtra("image_id", product.image_id);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.load_more_menu, menu);
		return true;
	}

	/** "Load more" is offered only when the last page arrived full. */
	private boolean canLoadMore() {
		// pages lags galleryCounter while a request runs, so this also blocks a second request; a
		// null grid means the empty layout is up.
		return BGGlobals.checkGalleryFlag && pages == BGGlobals.galleryCounter && grid != null;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem load = menu.findItem(R.id.menu_load);
		if (load != null) {
			load.setEnabled(canLoadMore());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_quit:
			// The sort screen reads its extras unconditionally, so one is always passed.
			Intent in = new Intent(this, BGGallerySortActivity.class);
			in.putExtra("key", "");
			startActivity(in);
			return true;
		case R.id.menu_load:
			if (canLoadMore()) {
				// Raised before the request, which sends it as the page offset.
				BGGlobals.galleryCounter++;
				getGalleryItems();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BGTabActivity.getInstance().setTitle("Gallery");
		// sleepCheck is raised in onStop (and by the other tabs): the grid was shown, so a return
		// keeps it unless a reset is pending (loadgalleryCheck) or the page counter was reset
		// meanwhile (the sort screen's Clear, Back on another tab).
		boolean keep = BGGlobals.sleepCheck && !BGGlobals.loadgalleryCheck
				&& pages == BGGlobals.galleryCounter;
		// Both flags are consumed here; only the next stop or reset raises them again.
		BGGlobals.sleepCheck = false;
		BGGlobals.loadgalleryCheck = false;
		// Back from the sort screens (checkflag, or gallerySortCheck cleared by a changed
		// choice): the filter is read again and only a changed one restarts the grid.
		if (!keep || BGGlobals.checkflag || !BGGlobals.gallerySortCheck) {
			BGGlobals.checkflag = false;
			BGGlobals.gallerySortCheck = true;
			try {
				getGalleryContent(keep);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BGGlobals.sleepCheck = true;
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("/Gallery");
		FlurryAgent.onPageView();
	}

	/**
	 * The names of one filter group whose stored value is "true"; when none is, the defaults
	 * (what the sort screen's Clear writes) are used and written back.
	 */
	private JSONArray selected(String[] names, String... defaults) {
		JSONArray array = new JSONArray();
		for (String name : names) {
			// A missing key reads as a value that is never "true", so it counts as unselected.
			if (galleryPreferences.getString(name, "Value not found").equals("true")) {
				array.put(name);
			}
		}
		if (array.length() == 0) {
			// The defaults are saved as well as sent, so the next build reads them as chosen.
			SharedPreferences.Editor editor = galleryPreferences.edit();
			for (String name : defaults) {
				array.put(name);
				editor.putString(name, "true");
			}
			editor.commit();
		}
		return array;
	}

	/**
	 * Builds the filter JSON from the saved sort keys and, when it differs from the one last sent
	 * or keep is false, reloads the grid from page one.
	 */
	public void getGalleryContent(boolean keep) throws JSONException {
		ArrayList<String> categories = new ArrayList<String>();
		for (String[] group : new String[][] { BGUtils.GalleryEngagementRings,
				BGUtils.GalleryEternityBands, BGUtils.GalleryDiamondsEarrings,
				BGUtils.GalleryCustomJewelry, BGUtils.GalleryOthers }) {
			for (String name : group) {
				categories.add(name);
			}
		}
		JSONObject galleryObject = new JSONObject();
		// Categories default to every engagement-ring name, and metals and stones to the first
		// entry of their list, so those lists must not be empty.
		galleryObject.put("Categories", selected(categories.toArray(new String[0]),
				BGUtils.GalleryEngagementRings));
		galleryObject.put("Metals", selected(BGUtils.GalleryMetals, BGUtils.GalleryMetals[0]));
		galleryObject.put("Stones", selected(BGUtils.GalleryStoneTypes, BGUtils.GalleryStoneTypes[0]));
		JSONObject galleryPrice = new JSONObject();
		// The bounds are stored and sent as strings; 300 and 100000 apply until the sort screen
		// saves others.
		galleryPrice.put("pricefrom", galleryPreferences.getString("fromg", "300"));
		galleryPrice.put("priceto", galleryPreferences.getString("tog", "100000"));
		galleryObject.put("Price", galleryPrice);
		String filter = galleryObject.toString();

		// result is null before the first build, so the first call always loads.
		if (!keep || !filter.equals(result)) {
			result = filter;
			galleryVec.clear();
			// The grid is emptied before the request, so old thumbnails do not stay on screen
			// while the new filter loads.
			adapter.notifyDataSetChanged();
			// pages stays 0 until the reply arrives, so Load more is off meanwhile.
			pages = 0;
			BGGlobals.galleryCounter = 1;
			getGalleryItems();
		}
	}

	public void getGalleryItems() {
		HttpAsyncTask task = new HttpAsyncTask();
		RequestVO vo = new RequestVO();
		vo.context = this;
		vo.delegate = this;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("filterParameters", result);
		// offset is the page number (1, 2 and so on), not an item count.
		params.put("offset", BGGlobals.galleryCounter);
		vo.params = params;
		vo.responseClass = GalleryResponse.class;
		vo.url = BGServiceUrls.getInstance().BGD_GALLERY_SEARCH;
		task.execute(vo);
		mProgressDialog = BGGlobals.createProgressDialog(this, "Working", "Loading...");
	}

	@Override
	public void responseReceived(BaseVO result) {
		GalleryResponse response = (GalleryResponse) result;
		// A reply without Products counts as an empty page.
		GalleryResponseBody[] page = response.Products != null ? response.Products
				: new GalleryResponseBody[0];
		int first = galleryVec.size();
		for (GalleryResponseBody product : page) {
			galleryVec.add(product);
		}
		pages = BGGlobals.galleryCounter;
		// A full page of 20 allows another request; 19 or fewer ends paging.
		BGGlobals.checkGalleryFlag = page.length >= PAGE_SIZE;

		if (galleryVec.isEmpty()) {
			setContentView(R.layout.gallery_empty);
			grid = null;
		} else {
			if (grid == null) {
				showGrid();
			}
			// A new adapter binding drops the grid's kept scroll position, so that after "load
			// more" the grid shows the first thumbnail of the new page.
			grid.setAdapter(adapter);
			// When the page added nothing, first equals the size and the grid goes back to the
			// top.
			grid.setSelection(first < galleryVec.size() ? first : 0);
		}
		mProgressDialog.dismiss();
	}

	@Override
	public void responseFailure(String failureMessage) {
		mProgressDialog.dismiss();
		// Paging stays off after a failure until a later reply or a Back or Home press sets the
		// flag again.
		BGGlobals.checkGalleryFlag = false;

		AlertDialog.Builder alt_build = new AlertDialog.Builder(this);
		alt_build
				.setMessage("No internet connection available, please try again later.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						setContentView(R.layout.gallery_empty);
						// Dropping the grid makes the next reply rebuild it with showGrid.
						grid = null;
						TextView emptyText = (TextView) findViewById(R.id.emptytext);
						emptyText.setText("Unable To Connect Server");
					}
				});
		AlertDialog alert = alt_build.create();
		alert.setTitle("Error");
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home reset the shared paging state, as on the other tabs.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			BGGlobals.gallerySortCheck = true;
			BGGlobals.diamondSortCheck = true;
			BGGlobals.galleryCounter = 1;
			BGGlobals.diamondCounter = 1;
			BGGlobals.checkGalleryFlag = true;
			BGGlobals.moreCheck = true;
			BGGlobals.sleepCheck = true;
			BGGlobals.sleepCheckDiamond = true;
			// Forces the next onResume here to reload from page one.
			BGGlobals.loadgalleryCheck = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Square thumbnails, a third of the screen wide, on the theme's gallery item background. */
	private class ThumbnailAdapter extends ArrayAdapter<GalleryResponseBody> {

		public ThumbnailAdapter(Context context, ArrayList<GalleryResponseBody> objects) {
			super(context, 0, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				// The size is set only when a view is created; recycled views keep it.
				int size = BGGlobals.screen_width / COLUMNS;
				image = new ImageView(getContext());
				image.setLayoutParams(new GridView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundResource(itemBackground);
			}
			String url = getItem(position).images_thumb_small;
			// Cleared first, so a recycled view drops the picture of its earlier position.
			image.setImageDrawable(null);
			image.setTag(url);
			// A product without a thumbnail stays blank on the item background.
			if (url != null) {
				imageLoader.DisplayImage(url, BGGalleryActivity.this, image);
			}
			return image;
		}
	}
}
