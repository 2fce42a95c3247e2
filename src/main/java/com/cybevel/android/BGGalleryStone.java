/*
 * Lets the user tick any of three stone types, keeping at least one ticked. Each tick is saved at
 * once to the shared preferences file as "true"/"false" under the stone type name. getLayout binds
 * the three rows, restores their ticks from preferences and wires the select-all and clear
 * buttons. The click handlers set up in onCreate keep a live count of ticked rows. Pressing back
 * gathers the labels of the ticked rows, reports them to analytics and starts
 * BGGallerySortActivity with "Stone" and "StoneArray" extras so it can update its subtitle.
 * StonesAdapter is a list-based variant of the same per-type checkbox persistence.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class BGGalleryStone extends Activity{
	RelativeLayout [] galleryStones;
    CheckBox [] galleryStonesCB;
    TextView title, galleryStonestxt[];
    Button select,deselect;
    /**
     * Used only by StonesAdapter, so that ticks are loaded from preferences on the first pass over
     * positions 0–2 and not again for recycled views.
     */
    boolean checkFlag = true;
    public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
    public SharedPreferences galleryStonesPreferences;
	public SharedPreferences.Editor galStonesEditor;
	StonesAdapter mAdapter;
	/**
	 * Number of ticks restored from preferences in getLayout; it decides which button is shown
	 * first.
	 */
	int count = 0;
	/**
	 * Labels of the ticked rows, cleared and refilled each time back is pressed.
	 */
	private ArrayList txt = new ArrayList();
	/**
	 * Live count of ticked boxes; the handlers keep it between 1 and 3 and reset it to 3 on
	 * select-all and to 1 on clear.
	 */
	int check = 0;
	
	
public void onCreate(Bundle savedInstance){   
    super.onCreate(savedInstance);
    boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.gallery_store);
    if (customTitleSupported) {
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
    }
    
    
    // This must run before getLayout, which reads this handle to restore the ticks.
    galleryStonesPreferences = getSharedPreferences(PREFS_READ_WRITE, Context.MODE_PRIVATE);
     
    getLayout();

    
    // Counts the ticks that getLayout has just restored, so check starts equal to count.
    for(int i=0; i < 3 ; i++)
	{
		if(galleryStonesCB[i].isChecked()==true)
		{
			check++;
		}
	}
    
    for(int i=0; i < 3 ; i++)
    {
    	// A final copy of the index that the listener can capture.
    	final int j=i;
    	
    	galleryStones[i].setOnClickListener(new View.OnClickListener() {     	
		public void onClick(View v) {				    			 
			 
				if(galleryStonesCB[j].isChecked()==true)
				{
						// Unticking the only ticked stone is refused, and check stays at 1.
						if(check==1)
						{
							Toast.makeText(com.cybevel.android.BGGalleryStone.this, "At least one Stone must be selected...", Toast.LENGTH_SHORT).show();
							select.setVisibility(View.VISIBLE);
							deselect.setVisibility(View.GONE);
						}
						else
						{
							BGGlobals.gallerySortCheck=false;
							galleryStonesCB[j].setChecked(false);
							galStonesEditor = galleryStonesPreferences.edit();
							galStonesEditor.putString(BGUtils.GalleryStoneTypes[j], "false");								  
							check--;
						}
				}
				else
				{
					BGGlobals.gallerySortCheck=false;
					galleryStonesCB[j].setChecked(true);
					galStonesEditor = galleryStonesPreferences.edit();
					galStonesEditor.putString(BGUtils.GalleryStoneTypes[j], "true");
					check++;
				}
				// The refusal branch opens no new editor. This guard covers a refusal before any
				// editor exists; otherwise it commits the previous editor again.
				if(galStonesEditor != null)
				{
					galStonesEditor.commit();
				}
				// Exactly one of "select all" and "clear" is shown: clear only when all three are
				// ticked.
				if(check==3)
				{
					select.setVisibility(View.GONE);
					deselect.setVisibility(View.VISIBLE);
				}
				else
				{					
					select.setVisibility(View.VISIBLE);
					deselect.setVisibility(View.GONE);
				}
		}   
    });    }
	
        
 }

protected void getLayout()
{
// Row, checkbox and label arrays share the order of BGUtils.GalleryStoneTypes, which must have at
// most three entries for the loop below.
galleryStones = new RelativeLayout[3];
galleryStones[0] = (RelativeLayout)findViewById(R.id.RoundDiamonds_layout);
galleryStones[1] = (RelativeLayout)findViewById(R.id.Fancy_Shaped_Diamonds_layout);
galleryStones[2] = (RelativeLayout)findViewById(R.id.Colored_Stones_layout);
galleryStonesCB = new CheckBox[3];
galleryStonesCB[0] = (CheckBox)findViewById(R.id.RoundDiamonds_tick);
galleryStonesCB[1] = (CheckBox)findViewById(R.id.Fancy_Shaped_Diamonds_tick);
galleryStonesCB[2] = (CheckBox)findViewById(R.id.Colored_Stones_tick);
galleryStonestxt = new TextView[3];
galleryStonestxt[0] = (TextView)findViewById(R.id.RoundDiamonds_tv);
galleryStonestxt[1] = (TextView)findViewById(R.id.Fancy_Shaped_Diamonds_tv);
galleryStonestxt[2] = (TextView)findViewById(R.id.Colored_Stones_tv);
for(int i=0;i<BGUtils.GalleryStoneTypes.length;i++)
{
	// Any stored value other than "true", including a missing key, leaves the box unticked.
	if(galleryStonesPreferences.getString(BGUtils.GalleryStoneTypes[i], "value not found").equals("true"))
	{
		galleryStonesCB[i].setChecked(true);
		count++;
	}
}
title = (TextView)findViewById(R.id.title_text);
title.setText("Stone Type");
select = (Button)findViewById(R.id.select_all);
deselect = (Button)findViewById(R.id.clear_all);

// Select-all ticks and stores all three rows in one commit, then shows only the clear button.
select.setOnClickListener(new View.OnClickListener() {
	
	
	public void onClick(View v) {
			galStonesEditor = galleryStonesPreferences.edit();
		
		for(int i=0; i < 3 ; i++)
		{
		        galleryStonesCB[i].setChecked(true);
		        galStonesEditor.putString(BGUtils.GalleryStoneTypes[i], "true");
		}
		 check = 3;
		 BGGlobals.gallerySortCheck=false;
		 galStonesEditor.commit();
		 select.setVisibility(View.GONE);
		 deselect.setVisibility(View.VISIBLE);
	}
	
		});

// Clear keeps Round Diamonds (index 0) ticked so the at-least-one rule holds, and sets check to 1.
deselect.setOnClickListener(new View.OnClickListener() {
	public void onClick(View v) {
			galStonesEditor = galleryStonesPreferences.edit();
			galleryStonesCB[0].setChecked(true);
		    galStonesEditor.putString(BGUtils.GalleryStoneTypes[0], "true");
		for(int i=1; i < 3 ; i++)
		{
		        galleryStonesCB[i].setChecked(false);
		        galStonesEditor.putString(BGUtils.GalleryStoneTypes[i], "false");
		}
		check=1;
		BGGlobals.gallerySortCheck=false;
		galStonesEditor.commit();
		select.setVisibility(View.VISIBLE);
		deselect.setVisibility(View.GONE);
	}   
		});

// Only one button is made visible here; the other keeps whatever visibility the layout gives it.
if (count == 3)
{
	deselect.setVisibility(View.VISIBLE);
}
else
{
	select.setVisibility(View.VISIBLE);
}
}

@Override
protected void onStart()
{
	super.onStart();
	// The Flurry session spans onStart to onStop.
	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	FlurryAgent.logEvent("/GallerySortStones");
	FlurryAgent.onPageView();
}

@Override
protected void onStop()
{
	super.onStop();
	FlurryAgent.onEndSession(this);
}
   
    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is handled here instead of by the default behaviour, which is why true is
			// returned.
			String SelectedStone="";
				txt.clear();
				// This is added for Google Analytics
				
			for(int i=0; i < 3; i++)
				if(galleryStonesCB[i].isChecked()==true){
	            	txt.add(new String (galleryStonestxt[i].getText().toString()));
	            	// Type names are joined with no separator; for example, types "A" and "C"
	            	// ticked give "AC".
	            	SelectedStone+= BGUtils.GalleryStoneTypes[i];
	            	}
	        
			GoogleAnalyticsTracker tracker=null;
            if (!BGTabActivity.isTrackerSet()) {
    			tracker = BGTabActivity.createTracker();
    		}else{
    			tracker=BGTabActivity.getTracker();
    			tracker.startNewSession(BGGlobals.WEB_ID, this);
    		}
            // Custom variable slot 1 carries the joined stone names with scope 1.
            tracker.setCustomVar(1, "Gallery-Stones",SelectedStone, 1);
            tracker.dispatch();
            
			Intent intent = new Intent(BGGalleryStone.this, BGGallerySortActivity.class);
		    // Only the presence of the "Stone" key matters, because the sort screen checks
		    // containsKey. StoneArray is ArrayList.toString, for example "[X, Y]".
		    intent.putExtra("Stone", "");
		    intent.putExtra("StoneArray", txt.toString());
		    this.finish();
			startActivity(intent);
			flag=true;
			
		}
		else flag = super.onKeyDown(keyCode, event);
		
		return flag;
	}
	
	/**
	 * Per-row adapter in which each checkbox writes its type's value to preferences as soon as it
	 * changes.
	 */
	private class StonesAdapter extends ArrayAdapter<String> {

		LayoutInflater mInflater;
		public StonesAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
			
				convertView = mInflater.inflate(R.layout.types_diamond, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.types_diamond_tv);
		 	if (title != null) {
		 	
		           title.setText(BGUtils.GalleryStoneTypes[position]);
		    }
		    
		    final int pos = position;
		    final CheckBox tick 
			= (CheckBox) convertView.findViewById(R.id.types_diamond_tick);
			// Ticks are read from preferences only until position 2 has been drawn; after that,
			// recycled views keep their current tick.
			if (checkFlag)
			{
		    	if(galleryStonesPreferences.getString(BGUtils.GalleryStoneTypes[pos], "not found").equals("true"))
		    	{
		    		tick.setChecked(true);
		    	}
		    	if (pos==2)
		    	checkFlag=false;
			}
		    // The listener is attached after the initial tick is set, so restoring from
		    // preferences does not write back.
		    tick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton view, boolean arg1) {
					if(view.isChecked())
					{	
						galStonesEditor = galleryStonesPreferences.edit();
						galStonesEditor.putString(BGUtils.GalleryStoneTypes[pos], "true");
					}
					else
					{
						galStonesEditor = galleryStonesPreferences.edit();
						galStonesEditor.putString(BGUtils.GalleryStoneTypes[pos], "false");
					}
					galStonesEditor.commit();
				}
				
				
			});
		    
		    final LinearLayout layout 
			= (LinearLayout) convertView.findViewById(R.id.types_diamond_layout);
		    // Tapping anywhere on the row flips the checkbox, which in turn fires the listener
		    // above and saves the change.
		    layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(tick.isChecked())
					{
						tick.setChecked(false);
					}
					else
					{
						tick.setChecked(true);
					}
					
				}
			});
			
			return convertView;
		}

	}
	
}
