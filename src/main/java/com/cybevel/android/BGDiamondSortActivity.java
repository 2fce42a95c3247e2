/*
 * Shows a six-row list of diamond filters (Type, Shape, Carat, Color, Clarity, Price), each with a
 * subtitle taken from BGGlobals.diamond_sort_subTitles. onCreate reads whichever filter result
 * arrives in the intent extras and copies it into the BGGlobals ranges and that row's subtitle.
 * onResume then rebuilds the list from those globals. Tapping a row finishes this screen and opens
 * that filter's screen, passing the current min and max for range filters. The Clear button resets
 * the globals and the shared "PREFS_READ_WRITE" preferences to their defaults.
 */
package com.cybevel.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BGDiamondSortActivity extends ListActivity
{
	/**
	 * All three SharedPreferences fields open this one file, so the type, shape and range keys are
	 * all stored together in it.
	 */
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	
	public SharedPreferences diamondTypesPreferences;
	public SharedPreferences.Editor diamondTypesEditor;
	public SharedPreferences diamondShapesPreferences;
	public SharedPreferences.Editor diamondShapesEditor;
	public SharedPreferences diamondCaratPreferences;
	public SharedPreferences.Editor diamondCaratEditor;
	
	/**
	 * titles, images and BGGlobals.diamond_sort_subTitles are parallel arrays indexed by list
	 * position, with 0 as Type through 5 as Price; the reset in the Clear handler and the extras
	 * handling in onCreate rely on that order.
	 */
	String[] titles = {"Type","Shape","Carat","Color","Clarity","Price"};
    int[] images = {R.drawable.type,R.drawable.shape,R.drawable.carat,R.drawable.color,R.drawable.clarity,R.drawable.price};
    int count;
    String typearray;
    String shapearray;
    
	TextView subtitle;
	TextView title;
	Button clear;
	
    private static BGDiamondSortActivity _instance;
  	
	GoogleAnalyticsTracker tracker;
	
	public static BGDiamondSortActivity getInstance() { return _instance; }
	
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // feature requests once content has been added.
        final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.more);
        
        // With no shared tracker yet, one is created and the page view is only tracked. Otherwise
        // the shared tracker starts a new session, tracks the view and dispatches it at once.
        if (!BGTabActivity.isTrackerSet()) {
			tracker = BGTabActivity.createTracker();
			tracker.trackPageView("/Diamond Sort");
			Log.i("BG Analytics Tacking==>", "Its Tracking Diamonds Sort Activity!!!!");			
		}
		else {
			tracker = BGTabActivity.getTracker();
			tracker.startNewSession(BGGlobals.WEB_ID, this);
			tracker.trackPageView("/Diamond Sort");
			tracker.dispatch();			
		}
        
        if (customTitleSupported) {
            // The custom title layout is installed before title_text is looked up, so findViewById
            // can find that view.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sort_title);
         }
        
        title = (TextView) findViewById(R.id.title_text);
        
        title.setText("Sort");
        
        diamondTypesPreferences = getSharedPreferences(PREFS_READ_WRITE, MODE_PRIVATE);
    	
    	diamondShapesPreferences = getSharedPreferences(PREFS_READ_WRITE, MODE_PRIVATE);
    	
    	diamondCaratPreferences = getSharedPreferences(PREFS_READ_WRITE, MODE_PRIVATE);
    	
    	clear = (Button) findViewById(R.id.clear_all); 
    	
    	// Resets every filter to its default and stores the defaults
    	clear.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// These defaults mirror the ranges stored in the globals and preferences below, so
				// the rows show the same values that get saved.
				BGGlobals.diamond_sort_subTitles[0] = "(Elm Stone Signature)";
				BGGlobals.diamond_sort_subTitles[1] = "(Round)";
				BGGlobals.diamond_sort_subTitles[2] = "(0.23-20.56)";
				BGGlobals.diamond_sort_subTitles[3] = "(D-J)";
				BGGlobals.diamond_sort_subTitles[4] = "(IF-SI2)";
				BGGlobals.diamond_sort_subTitles[5] = "(300-100000)";
								
				// A new adapter is set so the list redraws with the reset subtitles; getView reads
				// BGGlobals at draw time.
				DiamondAdapter mAdapter = new DiamondAdapter(
                        BGDiamondSortActivity.this, R.layout.gallary_tab,
                        R.id.title_gallary, titles);
                setListAdapter(mAdapter);
				
                //-------For Types------------
                diamondTypesEditor = diamondTypesPreferences.edit();
		    	// The first type is marked "true" and types 1 to 3 "false", as strings rather than
		    	// booleans; the loop assumes BGUtils.DiamondTypes has at least four entries.
		    	diamondTypesEditor.putString(BGUtils.DiamondTypes[0], "true");
		    				
		    	for(int i = 1; i < 4; i++) {
		    		diamondTypesEditor.putString(BGUtils.DiamondTypes[i], "false");
		    	}
		    	diamondTypesEditor.commit();
				
                //------For Shapes-------------------
				diamondShapesEditor = diamondShapesPreferences.edit();
		    	// Same scheme as types: shape 0 is selected and shapes 1 to 10 are cleared, so
		    	// DiamondShapes needs at least eleven entries.
		    	diamondShapesEditor.putString(BGUtils.DiamondShapes[0], "true");
		    				
		    	for(int i = 1; i < 11; i++) {
		    		diamondShapesEditor.putString(BGUtils.DiamondShapes[i], "false");
		    	}
		    	diamondShapesEditor.commit();
		    	//---------For Carat, Color, Clarity and Price-------------------
		    	
		    	
		    	BGGlobals.minCaratRange = "00.23";
        		BGGlobals.maxCaratRange = "20.56";
        		
        		BGGlobals.maxColorRange = "J";
        		BGGlobals.minColorRange = "D";
        		
        		BGGlobals.maxClarityRange = "SI2";
        		BGGlobals.minClarityRange = "IF";
        		
        		BGGlobals.maxPriceRange = "100000";
        		BGGlobals.minPriceRange = "300";
        		
		    	// The carat and price values match the globals, but clarity and color are saved as
		    	// "0" and "6" while the globals hold letter codes, so anything reading these keys
		    	// has to expect that form.
		    	diamondCaratEditor = diamondCaratPreferences.edit();
		    	diamondCaratEditor.putString("caratFrom", "00.23");
				diamondCaratEditor.putString("caratTo", "20.56");
				diamondCaratEditor.putString("clarityFrom", "0");
				diamondCaratEditor.putString("clarityTo", "6");
				diamondCaratEditor.putString("colorFrom", "0");
				diamondCaratEditor.putString("colorTo", "6");			
				diamondCaratEditor.putString("fromd", "300");
				diamondCaratEditor.putString("tod", "100000");
				diamondCaratEditor.commit();
			}    		
    	});
    	
    	// This reopens the same preferences file already assigned above; the field keeps the same
    	// underlying file.
    	diamondCaratPreferences = getSharedPreferences(PREFS_READ_WRITE, MODE_PRIVATE);
        // The marker keys are tested in order and at most one branch runs; each marker only
        // selects the branch, and the actual values come from the companion keys.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("CARAT")) {
        	BGGlobals.minCaratRange = extras.getString("MINCARATRANGE");
        	BGGlobals.maxCaratRange = extras.getString("MAXCARATRANGE");
        	// Parsing trims the stored text, so a minimum of "00.23" displays as 0.23 and the
        	// subtitle becomes "(0.23-20.56)"; non-numeric text would throw NumberFormatException
        	// here.
        	BGGlobals.diamond_sort_subTitles[2] = "("+Float.parseFloat(BGGlobals.minCaratRange)+"-"+Float.parseFloat(BGGlobals.maxCaratRange)+")";
        }
        else if (extras.containsKey("COLOR")) {
        	BGGlobals.minColorRange = extras.getString("MINCOLORRANGE");
        	BGGlobals.maxColorRange = extras.getString("MAXCOLORRANGE");
        	BGGlobals.diamond_sort_subTitles[3] = "("+BGGlobals.minColorRange+"-"+BGGlobals.maxColorRange+")";
        }
        else if (extras.containsKey("CLARITY")) {
        	BGGlobals.minClarityRange = extras.getString("MINCLARITYRANGE");
        	BGGlobals.maxClarityRange = extras.getString("MAXCLARITYRANGE");
        	BGGlobals.diamond_sort_subTitles[4] = "("+BGGlobals.minClarityRange+"-"+BGGlobals.maxClarityRange+")";
        }
        else if (extras.containsKey("PRICE")) {
        	BGGlobals.minPriceRange = extras.getString("MINPRICE");
        	BGGlobals.maxPriceRange = extras.getString("MAXPRICE");
        	BGGlobals.diamond_sort_subTitles[5] = "("+BGGlobals.minPriceRange+"-"+BGGlobals.maxPriceRange+")";
        }
        else if (extras.containsKey("TYPE")) {
        	typearray = extras.getString("TYPEARRAY");
        	// The type and shape results arrive as ready-made display strings and are used as the
        	// subtitle unchanged.
        	BGGlobals.diamond_sort_subTitles[0] = typearray;
        }
        else if (extras.containsKey("SHAPE")) {
        	shapearray = extras.getString("SHAPEARRAY");
        	BGGlobals.diamond_sort_subTitles[1] = shapearray;
        }        
        
        count = titles.length;
    }
    
    @Override
	protected void onResume()
    {
		super.onResume();
        // onResume also runs after onCreate, so the list is built only after the extras have
        // updated the subtitles. It is rebuilt each time the screen returns.
        DiamondAdapter mAdapter = new DiamondAdapter(
                BGDiamondSortActivity.this, R.layout.gallary_tab,
                R.id.title_gallary, titles);
        setListAdapter(mAdapter);
	}
        
    /**
     * Backed by titles, but getView inflates diamond_tab itself rather than using the resource
     * given to the superclass, reusing convertView when Android supplies one.
     */
    private class DiamondAdapter extends ArrayAdapter<String>
    {
		LayoutInflater mInflater;
		
    	public DiamondAdapter(Context context, int resource, int textViewId, String[] objects)
        {
			super(context, resource, textViewId, objects);
			mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
    	
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.diamond_tab, null);
            }

            TextView title = (TextView)convertView.findViewById(R.id.title_diamond);
            if (title != null) {
            	// The position indexes titles, subtitles and images directly, so all three arrays
            	// must have at least as many entries as titles (six).
            	title.setText(titles[position]);
            }

            subtitle = (TextView)convertView.findViewById(R.id.subtitle_diamond);
            if (title != null) {
                subtitle.setText(BGGlobals.diamond_sort_subTitles[position]);
            }
            ImageView image = (ImageView)convertView.findViewById(R.id.image_diamond);
            if (image != null) {
                image.setImageResource(images[position]);
            }
            
            // The row's title text becomes the layout's tag; mDetailListner reads that tag to
            // choose the screen to open.
            String mTag = titles[position];
            LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.diamond_layout);
            layout.setTag(mTag);
            layout.setOnClickListener(mDetailListner);
            
            return convertView;
        }
    }

    /**
     * The tag is matched case-insensitively against the six titles, and any other tag does
     * nothing. Type and Shape open with no extras, while the range filters receive the current min
     * and max from BGGlobals under FROM and TO keys.
     */
    View.OnClickListener mDetailListner = new View.OnClickListener()
    {
            public void onClick(View v)
            {
                String tag = (String)v.getTag();
                if (tag.equalsIgnoreCase("Type")) {
                	
                	Intent in = new Intent(BGDiamondSortActivity.this, ShowDiamondTypesActivity.class);
		    		// finish() only schedules this activity to close, so the startActivity call
		    		// after it still runs from the row's context; the sort screen is not left on
		    		// the back stack.
		    		finish();
		    		v.getContext().startActivity(in);
                }
                else if (tag.equalsIgnoreCase("Shape")) {
                    
                	Intent in = new Intent(BGDiamondSortActivity.this, ShowDiamondShapesActivity.class);
		    		finish();
		    		v.getContext().startActivity(in);
                }
                else if (tag.equalsIgnoreCase("Carat")) {
                    
                	Intent in = new Intent(BGDiamondSortActivity.this, ShowDiamondCaratActivity.class);
                	// The carat bounds go out as the raw strings held in BGGlobals (for example
                	// "00.23"), not as the trimmed display form shown in the subtitle.
                	in.putExtra("FROMCARAT", BGGlobals.minCaratRange);
                	in.putExtra("TOCARAT", BGGlobals.maxCaratRange);
		    		finish();
		    		v.getContext().startActivity(in);
                }
                else if (tag.equalsIgnoreCase("Color")) {
                    
                	Intent in = new Intent(BGDiamondSortActivity.this, ShowDiamondColorActivity.class);
                	
                	// Color bounds are sent as the letter codes held in the globals, such as "D"
                	// and "J" after a reset.
                	in.putExtra("FROMCOLOR", BGGlobals.minColorRange);
                	in.putExtra("TOCOLOR", BGGlobals.maxColorRange);
                	finish();
                	v.getContext().startActivity(in);
		    		
                }
                else if (tag.equalsIgnoreCase("Clarity")) {
                    
                	Intent in = new Intent(BGDiamondSortActivity.this, ShowDiamondClarityActivity.class);
                	in.putExtra("FROMCLARITY", BGGlobals.minClarityRange);
                	in.putExtra("TOCLARITY", BGGlobals.maxClarityRange);
                	finish();
                	v.getContext().startActivity(in);
		    		
                }
                else if (tag.equalsIgnoreCase("Price")) {
                    
                	Intent in = new Intent(BGDiamondSortActivity.this, Diamond_PriceActivity.class);
                	// Price bounds are sent as plain digit strings, such as "300" and "100000"
                	// after a reset.
                	in.putExtra("FROMPRICE", BGGlobals.minPriceRange);
                	in.putExtra("TOPRICE", BGGlobals.maxPriceRange);
                	finish();
                	v.getContext().startActivity(in);
		    		
                }
            }
    };
}
