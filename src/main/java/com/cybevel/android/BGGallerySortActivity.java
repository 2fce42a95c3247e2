/*
 * Shows a four-row sort menu (Categories, Price, Metals, Stones), each row with a subtitle taken
 * from the shared BGGlobals.gallery_sort_subTitles array. Tapping a row logs an analytics page
 * view, closes this screen and opens the matching picker screen. A picker comes back by starting
 * this activity again with an extra naming itself, and onCreate copies that extra into the
 * matching subtitle. The clear button restores default subtitles, the global price range and the
 * stored selections, all of which live in one shared preferences file. onResume rebuilds the list
 * so the current subtitles are shown.
 */
package com.cybevel.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BGGallerySortActivity extends ListActivity{

    Button clear;
    android.content.Context context;
    String metalarray;
    String catarray;
    String stonearray;
    TextView title;
    int count;
    /**
     * Name of the single preferences file that every handle in this class opens.
     */
    public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
    public SharedPreferences galleryCategoriesPreferences;
	public SharedPreferences.Editor galCategoriesEditor;
    public SharedPreferences galleryMetalsPreferences;
 	public SharedPreferences.Editor galMetalEditor;
    public SharedPreferences galleryStonesPreferences;
 	public SharedPreferences.Editor galStonesEditor;
 	public SharedPreferences galleryGalleryPricePreferences;
 	public SharedPreferences.Editor galPriceEditor;
    /**
     * Second names for the four handles above; they are assigned at the end of onCreate.
     */
    public SharedPreferences CategoriesPreferences;
    public SharedPreferences MetalsPreferences;
    public SharedPreferences StonesPreferences;
    public SharedPreferences GalleryPricePreferences;
    GoogleAnalyticsTracker tracker;

    /* (non-Java documentation)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.more);
        // Tracker pattern repeated in this class: create one if none exists, otherwise reuse the
        // shared tracker and start a new session on it.
        if (!BGTabActivity.isTrackerSet()) {
			tracker = BGTabActivity.createTracker();
		}else{
			tracker=BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID, this);
		}
        // The page view is dispatched right away rather than waiting for a batch.
        tracker.trackPageView("/Gallery Sort");
    	tracker.dispatch();
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sort_title);
        }
        title = (TextView) findViewById(R.id.title_text);
        title.setText("Sort");

        clear = (Button)findViewById(R.id.clear_all);
        // Resets every sort filter to its default, both on screen and in storage.
        clear.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// These subtitle defaults describe the same values that are written to preferences
				// below, so the list and the stored filters agree after a reset.
				BGGlobals.gallery_sort_subTitles[0] = "(Solitaire, 3 Stone, Pave & Side Stone)";
				BGGlobals.gallery_sort_subTitles[1] = "(300-100000)";
				BGGlobals.gallery_sort_subTitles[2] = "(Platinum)";
				BGGlobals.gallery_sort_subTitles[3] = "(Round Diamonds)";
				// Rebuilding the adapter makes the list show the reset subtitles at once, without
				// waiting for onResume.
				GalleryAdapter mAdapter = new GalleryAdapter(BGGallerySortActivity.this, R.layout.gallary_tab,R.id.title_gallary, titles); 
				setListAdapter(mAdapter);
				
				//RoundDiamond
				galStonesEditor = galleryStonesPreferences.edit();
				// Index 0 stays "true" so the stone picker's rule that at least one stone is
				// ticked still holds; the bound of 3 matches that screen's three stone rows.
				galStonesEditor.putString(BGUtils.GalleryStoneTypes[0], "true");
				for(int i=1;i<3;i++)
				{
					galStonesEditor.putString(BGUtils.GalleryStoneTypes[i], "false");				
				}
				galStonesEditor.commit();
				//Platinum
				galMetalEditor = galleryMetalsPreferences.edit();
				galMetalEditor.putString(BGUtils.GalleryMetals[0], "true");
				// The first metal is turned on and the next four are turned off, so the loop bound
				// of 5 must match the number of metal entries.
				for(int i=1;i<5;i++)
				{
					galMetalEditor.putString(BGUtils.GalleryMetals[i], "false");				
				}
				galMetalEditor.commit();
				//Engagement Rings
				galCategoriesEditor = galleryCategoriesPreferences.edit();
				// All three engagement-ring entries are turned on and every other category group
				// is turned off; the bounds 3, 3, 3, 2 and 2 must match the lengths of those
				// arrays.
				for(int i=0; i < 3 ; i++)
				{
					galCategoriesEditor.putString(BGUtils.GalleryEngagementRings[i], "true");
				}		
				for(int i=0;i<3;i++)
				{
					galCategoriesEditor.putString(BGUtils.GalleryEternityBands[i], "false");				    
				}
				for(int i = 0; i < 3; i++)
				{
					galCategoriesEditor.putString(BGUtils.GalleryDiamondsEarrings[i], "false");				    
				}		
				for(int i=0;i<2;i++)
				{
					galCategoriesEditor.putString(BGUtils.GalleryCustomJewelry[i], "false");				    
				}
				for(int i=0;i<2;i++)
				{
					galCategoriesEditor.putString(BGUtils.GalleryOthers[i], "false");				    
				}
				galCategoriesEditor.commit();
				
				
				//Price
				BGGlobals.minPriceRangeGLRY = "300";
				// The globals feed the Price row and the price screen, while fromg/tog persist the
				// same range; both are reset together.
				BGGlobals.maxPriceRangeGLRY = "100000";
				galPriceEditor = galleryGalleryPricePreferences.edit();
				galPriceEditor.putString("fromg", "300");
				galPriceEditor.putString("tog", "100000");
				galPriceEditor.commit();
				BGGlobals.galleryCounter=1;
				
				
				
			}
        });


        
        // Each picker marks itself by the presence of a key, and only the first key that matches
        // is used. For example, the stone picker sends "Stone" plus a "StoneArray" string in
        // ArrayList.toString form, such as "[A, B]".
        Bundle b = getIntent().getExtras();
		if (b.containsKey("Category"))
		{
			catarray = b.getString("CategoryArray");
        	BGGlobals.gallery_sort_subTitles[0] = catarray;
		}
		else if(b.containsKey("PRICE"))
		{
			
			BGGlobals.minPriceRangeGLRY = b.getString("MINPRICE");
			BGGlobals.maxPriceRangeGLRY = b.getString("MAXPRICE");
			// For example, MINPRICE "500" and MAXPRICE "2000" give the subtitle "(500-2000)".
			BGGlobals.gallery_sort_subTitles[1] = "("+BGGlobals.minPriceRangeGLRY+"-"+BGGlobals.maxPriceRangeGLRY+")";
			
			
		}
		else if(b.containsKey("Metal"))
		{
			metalarray = b.getString("MetalArray");
        	BGGlobals.gallery_sort_subTitles[2] = metalarray;
        }
		else if(b.containsKey("Stone"))
		{
			stonearray = b.getString("StoneArray");
        	BGGlobals.gallery_sort_subTitles[3] = stonearray;
        }
        
        


        // titles is a field initializer, so it is already set here and holds 4 entries.
        count = titles.length;

		BGGlobals.checkflag = true;
        
        // All four handles open the same file, so stone, metal, category and price keys share one
        // store and one editor commit does not affect the others.
        galleryCategoriesPreferences = getSharedPreferences(PREFS_READ_WRITE, Context.MODE_PRIVATE);
        galleryMetalsPreferences = getSharedPreferences(PREFS_READ_WRITE, Context.MODE_PRIVATE);
        galleryStonesPreferences = getSharedPreferences(PREFS_READ_WRITE, Context.MODE_PRIVATE);
        galleryGalleryPricePreferences = getSharedPreferences(PREFS_READ_WRITE, Context.MODE_PRIVATE);
        CategoriesPreferences = galleryCategoriesPreferences;
        MetalsPreferences = galleryMetalsPreferences;
        StonesPreferences = galleryStonesPreferences;
        GalleryPricePreferences = galleryGalleryPricePreferences;
     }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Rows are matched by title text, so these literals must stay identical to the entries in
        // titles.
        if(titles[position].equals("Categories"))
        {
            Intent intent = new Intent(BGGallerySortActivity.this, com.cybevel.android.BGGalleryCategories.class);
            if (!BGTabActivity.isTrackerSet()) {
    			tracker = BGTabActivity.createTracker();
    		}
            else{
    			tracker=BGTabActivity.getTracker();
    			tracker.startNewSession(BGGlobals.WEB_ID, this);
    		}
            tracker.trackPageView("/Gallery Sort-Categories");
    		tracker.setCustomVar(1, "Gallery Sort-Categories", "Categories");
    		tracker.dispatch();
    		// This screen is closed before the picker opens; the picker later starts a fresh
    		// instance of it, whose onCreate reads the returned extras.
    		this.finish();
            startActivity(intent);
        }
        else if(titles[position].equals("Price"))
        {

            Intent intent = new Intent(BGGallerySortActivity.this, com.cybevel.android.ShowDiamondPriceActivity.class);
            if (!BGTabActivity.isTrackerSet()) {
    			tracker = BGTabActivity.createTracker();
    		}else{
    			tracker=BGTabActivity.getTracker();
    			tracker.startNewSession(BGGlobals.WEB_ID, this);
    		}
			tracker.setCustomVar(1, "Gallery Sort-Price", "Gallery-Price");
    		tracker.trackPageView("/Gallery Sort-Price");
    		tracker.dispatch();
            // The current global range is passed so the price screen opens on it.
            intent.putExtra("FROMPRICE", BGGlobals.minPriceRangeGLRY);
            intent.putExtra("TOPRICE", BGGlobals.maxPriceRangeGLRY);
            this.finish();
            startActivity(intent);
        }
        else if(titles[position].equals("Metals"))
        {

            Intent intent = new Intent(BGGallerySortActivity.this, com.cybevel.android.BGGalleryMetals.class);
            if (!BGTabActivity.isTrackerSet()) {
    			tracker = BGTabActivity.createTracker();
    		}else{
    			tracker=BGTabActivity.getTracker();
    			tracker.startNewSession(BGGlobals.WEB_ID, this);
    		}
            tracker.setCustomVar(1, "Gallery Sort-Metals", "Gallery-Metals");
    		tracker.trackPageView("/Gallery Sort-Metals");
    		tracker.dispatch();
    		this.finish();
            startActivity(intent);

        }
        else if(titles[position].equals("Stones"))
        {

            Intent intent = new Intent (BGGallerySortActivity.this, com.cybevel.android.BGGalleryStone.class);
            if (!BGTabActivity.isTrackerSet()) {
    			tracker = BGTabActivity.createTracker();
    			tracker.setCustomVar(1, "Gallery Sort-Stones", "Gallery-Stones");
        		tracker.trackPageView("/Gallery Sort-Stones");
        		Log.i("BG Analytics Tacking==>", "Its Tracking BGGallery-Stones-Sort Activity!!!!");   					
    		}else{
    			tracker=BGTabActivity.getTracker();
    			tracker.startNewSession(BGGlobals.WEB_ID, this);
    			tracker.setCustomVar(1, "Gallery Sort-Stones", "Gallery-Stones");
        		tracker.trackPageView("/Gallery Sort-Stones");
        		tracker.dispatch();
    		}
            this.finish();
            startActivity(intent);

        }
    }
    
    
    /** The titles. */
    private String[] titles = {"Categories", "Price",  "Metals",  "Stones" };
     
    /** The images. */
    private int[] images = {R.drawable.categories, R.drawable.price, R.drawable.metals, R.drawable.stones };
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// The Flurry session is opened in onStart and closed in onStop, so it spans the time the
    	// screen is visible.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	FlurryAgent.logEvent("/GallerySort");
    	FlurryAgent.onPageView();
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume()
    {
      super.onResume();
      String engrings = null;
	  for(int i=0;i<BGUtils.GalleryEngagementRings.length;i++)
	  {
		if(galleryCategoriesPreferences.getString(BGUtils.GalleryEngagementRings[i], "Value not found").equals("true"))
		{
			engrings = engrings + BGUtils.GalleryEngagementRings[i]; 
		}
	  }
      // A new adapter is built on every resume so the subtitles set in onCreate or by clear are
      // drawn.
      GalleryAdapter mAdapter = new GalleryAdapter(BGGallerySortActivity.this, R.layout.gallary_tab,R.id.title_gallary, titles);
      setListAdapter(mAdapter);   
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back clears the global refetchDiamonds flag before default back handling runs.
			BGGlobals.refetchDiamonds = false;
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * Row adapter that fills the title, subtitle and icon for each position from the three
	 * parallel arrays.
	 */
	private class GalleryAdapter extends ArrayAdapter<String> {

		LayoutInflater mInflater;
		public GalleryAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row view is reused as is; only its contents are reset below.
			if (convertView == null) {
			
				convertView = mInflater.inflate(R.layout.gallary_tab, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title_gallary);
		 	if (title != null) {
		 	
		           title.setText(titles[position]);
		    }
		    
		 	TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle_gallary);
		    if (title != null) {
		    	   // The subtitle comes from the shared global array, so changes made elsewhere
		    	   // appear the next time the list is redrawn.
		    	   subtitle.setText(BGGlobals.gallery_sort_subTitles[position]);
		    }
		    
		    ImageView image = (ImageView) convertView.findViewById(R.id.image_gallary);
		    if (image != null) {
		    	   image.setImageResource(images[position]);
		    }
			
			return convertView;
		}

	}
}
