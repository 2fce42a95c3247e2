/*
 * Lets the user choose which of thirteen gallery categories, in groups of three, three, three, two
 * and two, are included. Each choice is saved as a "true" or "false" string under a per-category
 * BGUtils key in a private preferences file. onCreate sets up the window, then getLayout binds the
 * views and restores saved states before the row handlers are attached. Every tap toggles one box,
 * commits the new value and updates the running total in check, so the select-all and clear-all
 * buttons swap at thirteen. Pressing back reports the checked categories to analytics and opens
 * the sort screen.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybevel.service.BGGlobals;
import com.cybevel.service.BGUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

/**
 * Index i of a group's row, checkbox and label arrays all refer to the same category, and to key i
 * of the matching BGUtils array.
 */
public class BGGalleryCategories extends Activity
{
    /**
     * Raw list of the checked rows' label texts, rebuilt on each back press and passed on in its
     * toString form.
     */
    private ArrayList txt = new ArrayList();
    public SharedPreferences galleryCategoriesPreferences;
    /**
     * Shared by all click handlers; a change creates a fresh editor here and commits it in the
     * same handler.
     */
    public SharedPreferences.Editor galCategoriesEditor;
    /**
     * Row containers; the handlers listen for taps on the whole row and set the checkbox
     * themselves.
     */
    RelativeLayout[] engagementRings, eternityBands, earrings, jewelry, others;
    CheckBox[] engagementRingsCB, eternityBandsCB, earringsCB, jewelryCB, othersCB;
    TextView[] engagementRingstxt, eternityBandstxt, earringstxt, jewelrytxt, otherstxt;
    Button select, deselect;
    TextView title;
    /**
     * Number of categories stored as "true" when getLayout ran; read once, to pick which bulk
     * button is shown first.
     */
    int count = 0;
    /**
     * Live number of checked boxes, kept in step by every handler; 13 means all are selected, and
     * 1 means only one is left, which the handlers refuse to clear.
     */
    int check = 0;
    /**
     * Name of the private preferences file holding one "true" or "false" string per category key.
     */
    public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";

	@Override
    public void onCreate(final Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // Must come before setContentView, because Android accepts window features only before
        // content is set; the result decides whether the custom title layout can be applied.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_gallery_categories);

        if ( customTitleSupported )
        {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        }

		// Opened before getLayout, which reads the saved choices from it straight away.
		galleryCategoriesPreferences =  getSharedPreferences(PREFS_READ_WRITE,MODE_PRIVATE);

        getLayout();

        // Counts the boxes after getLayout restored them, giving the starting value of check;
        // bounds 3 and 2 match the array sizes made in getLayout.
        for(int i = 0; i < 3; i++)
        {
            if(engagementRingsCB[i].isChecked())
                check++;
            if(eternityBandsCB[i].isChecked())
                check++;
            if(earringsCB[i].isChecked())
                check++;
        }
        // The two-entry groups are counted in their own loop to fit their smaller arrays.
        for(int i = 0; i < 2; i++)
        {
            if(jewelryCB[i].isChecked())
                check++;
            if(othersCB[i].isChecked())
                check++;
        }

        // Each pass copies i into the final j, so each anonymous listener keeps its own row's
        // index rather than the loop variable.
        for(int i = 0; i < 3; i++)
        {
            final int j = i;
            engagementRings[i].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A checked box means this tap is trying to uncheck it.
                    if(engagementRingsCB[j].isChecked())
                    {
                        // With only one box checked, unchecking would leave none, so the tap is
                        // refused and the box stays checked; select-all is shown, since 1 is below
                        // 13.
                        if(check == 1)
                        {
                            Toast.makeText(BGGalleryCategories.this, "At least one Category must be selected...", Toast.LENGTH_SHORT).show();
                            select.setVisibility(View.VISIBLE);
                            deselect.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Any change to the selection clears this shared flag in BGGlobals.
                            BGGlobals.gallerySortCheck = false;
                            engagementRingsCB[j].setChecked(false);
                            galCategoriesEditor = galleryCategoriesPreferences.edit();
                            // Stored as the string "true" or "false", not as a boolean; getLayout
                            // treats anything other than "true" as unchecked.
                            galCategoriesEditor.putString(BGUtils.GalleryEngagementRings[j],"false");
                            check--;
                        }
                    }
                    else
                    {
                        BGGlobals.gallerySortCheck = false;
                        engagementRingsCB[j].setChecked(true);
                        galCategoriesEditor = galleryCategoriesPreferences.edit();
                        galCategoriesEditor.putString(BGUtils.GalleryEngagementRings[j],"true");
                        check++;
                    }
                    // The field is null only before the first edit in this activity; the
                    // refused-uncheck branch creates no editor, so this commits whatever editor
                    // the field already holds.
                    if(galCategoriesEditor != null)
                       galCategoriesEditor.commit();

                    // 13 is the total of all five groups, 3 + 3 + 3 + 2 + 2, so only a full
                    // selection shows the clear-all button.
                    if(check == 13)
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
            });
            // Same toggle, last-box guard and commit steps as the handler above, applied to the
            // second group and its BGUtils.GalleryEternityBands keys.
            eternityBands[i].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(eternityBandsCB[j].isChecked())
                    {
                        if(check == 1)
                        {
                            Toast.makeText(BGGalleryCategories.this, "Atleast one Category must be selected...", Toast.LENGTH_SHORT).show();
                            select.setVisibility(View.VISIBLE);
                            deselect.setVisibility(View.GONE);
                        }
                        else
                        {
                            BGGlobals.gallerySortCheck = false;
                            eternityBandsCB[j].setChecked(false);
                            galCategoriesEditor = galleryCategoriesPreferences.edit();
                            galCategoriesEditor.putString(BGUtils.GalleryEternityBands[j],"false");
                            check--;
                        }
                    }
                    else
                    {
                        BGGlobals.gallerySortCheck = false;
                        eternityBandsCB[j].setChecked(true);
                        galCategoriesEditor = galleryCategoriesPreferences.edit();
                        galCategoriesEditor.putString(BGUtils.GalleryEternityBands[j],"true");
                        check++;
                    }
                    if(galCategoriesEditor != null)
                       galCategoriesEditor.commit();

                    if(check == 13)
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
            });
            // Same steps again for the third group, keyed by BGUtils.GalleryDiamondsEarrings.
            earrings[i].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if(earringsCB[j].isChecked())
                    {
                        if(check == 1)
                        {
                            Toast.makeText(BGGalleryCategories.this, "Atleast one Category must be selected...", Toast.LENGTH_SHORT).show();
                            select.setVisibility(View.VISIBLE);
                            deselect.setVisibility(View.GONE);
                        }
                        else
                        {
                            BGGlobals.gallerySortCheck = false;
                            earringsCB[j].setChecked(false);
                            galCategoriesEditor = galleryCategoriesPreferences.edit();
                            galCategoriesEditor.putString(BGUtils.GalleryDiamondsEarrings[j],"false");
                            check--;
                        }
                    }
                    else
                    {
                        BGGlobals.gallerySortCheck = false;
                        earringsCB[j].setChecked(true);
                        galCategoriesEditor = galleryCategoriesPreferences.edit();
                        galCategoriesEditor.putString(BGUtils.GalleryDiamondsEarrings[j],"true");
                        check++;
                    }
                    if(galCategoriesEditor != null)
                       galCategoriesEditor.commit();

                    if(check == 13)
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
            });
        }


        // The two-entry groups use the same handler shape; here the loop index j is copied into
        // the final i for capture.
        for(int j = 0; j < 2; j++)
        {
            final int i = j;
            jewelry[j].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Same guard as the three-entry groups: a tap on the only checked box is
                    // refused and shows the toast.
                    if(jewelryCB[i].isChecked())
                    {
                        if(check == 1)
                        {
                            Toast.makeText(BGGalleryCategories.this, "Atleast one Category must be selected...", Toast.LENGTH_SHORT).show();
                            select.setVisibility(View.VISIBLE);
                            deselect.setVisibility(View.GONE);
                        }
                        else
                        {
                            BGGlobals.gallerySortCheck = false;
                            jewelryCB[i].setChecked(false);
                            galCategoriesEditor = galleryCategoriesPreferences.edit();
                            galCategoriesEditor.putString(BGUtils.GalleryCustomJewelry[i],"false");
                            check--;
                        }
                    }
                    else
                    {
                        BGGlobals.gallerySortCheck = false;
                        jewelryCB[i].setChecked(true);
                        galCategoriesEditor = galleryCategoriesPreferences.edit();
                        galCategoriesEditor.putString(BGUtils.GalleryCustomJewelry[i],"true");
                        check++;
                    }
                    if(galCategoriesEditor != null)
                       galCategoriesEditor.commit();

                    if(check == 13)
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
            });
            // Handler for the last group; its keys come from BGUtils.GalleryOthers.
            others[j].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if(othersCB[i].isChecked())
                    {
                        if(check == 1)
                        {
                            Toast.makeText(BGGalleryCategories.this, "Atleast one Category must be selected...", Toast.LENGTH_SHORT).show();
                            select.setVisibility(View.VISIBLE);
                            deselect.setVisibility(View.GONE);
                        }
                        else
                        {
                            BGGlobals.gallerySortCheck = false;
                            othersCB[i].setChecked(false);
                            galCategoriesEditor = galleryCategoriesPreferences.edit();
                            galCategoriesEditor.putString(BGUtils.GalleryOthers[i],"false");
                            check--;
                        }
                    }
                    else
                    {
                        BGGlobals.gallerySortCheck = false;
                        othersCB[i].setChecked(true);
                        galCategoriesEditor = galleryCategoriesPreferences.edit();
                        galCategoriesEditor.putString(BGUtils.GalleryOthers[i],"true");
                        check++;
                    }
                    if(galCategoriesEditor != null)
                       galCategoriesEditor.commit();

                    if(check == 13)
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
            });
        }
}

    /**
     * Binds every row, checkbox and label by resource id and restores each checkbox from
     * preferences, adding one to count for each stored "true". It then wires the two bulk buttons
     * and shows one of them. It needs setContentView done and galleryCategoriesPreferences set
     * first. Each BGUtils key array may be no longer than its checkbox array, or the restore loop
     * indexes past the end.
     */
    private void getLayout()
    {
        engagementRings = new RelativeLayout[3];
        eternityBands = new RelativeLayout[3];
        earrings = new RelativeLayout[3];
        jewelry = new RelativeLayout[2];
        others = new RelativeLayout[2];

        engagementRings[0] = (RelativeLayout)findViewById(R.id.solitaire_layout);
        engagementRings[1] = (RelativeLayout)findViewById(R.id.stone3_layout);
        engagementRings[2] = (RelativeLayout)findViewById(R.id.pave_side_stone_layout);

        engagementRingsCB = new CheckBox[3];
        engagementRingsCB[0] = (CheckBox)findViewById(R.id.solitaire_tick);
        engagementRingsCB[1] = (CheckBox)findViewById(R.id.stone3_tick);
        engagementRingsCB[2] = (CheckBox)findViewById(R.id.pave_side_stone_tick);
        engagementRingstxt = new TextView[3];
        engagementRingstxt[0] = (TextView)findViewById(R.id.solitaire_tv);
        engagementRingstxt[1] = (TextView)findViewById(R.id.stone3_tv);
        engagementRingstxt[2] = (TextView)findViewById(R.id.pave_side_stone_tv);
        String value = null;
        for(int j = 0; j < BGUtils.GalleryEngagementRings.length; j++)
        {
            // A key that was never written returns the default text, which is not "true", so its
            // box is left untouched; on a first run count therefore stays 0 and select-all is
            // shown.
            value = galleryCategoriesPreferences.getString(BGUtils.GalleryEngagementRings[j], "value not found");
            if(value.equals("true"))
            {
                engagementRingsCB[j].setChecked(true);
                count++;
            }
        }

        eternityBands[0] = (RelativeLayout)findViewById(R.id.diamond_bands_layout);
        eternityBands[1] = (RelativeLayout)findViewById(R.id.men_bands_layout);
        eternityBands[2] = (RelativeLayout)findViewById(R.id.classic_bands_layout);
        eternityBandsCB = new CheckBox[3];
        eternityBandsCB[0] = (CheckBox)findViewById(R.id.diamond_bands_tick);
        eternityBandsCB[1] = (CheckBox)findViewById(R.id.men_bands_tick);
        eternityBandsCB[2] = (CheckBox)findViewById(R.id.classic_bands_tick);
        eternityBandstxt = new TextView[3];
        eternityBandstxt[0] = (TextView)findViewById(R.id.diamond_bands_tv);
        eternityBandstxt[1] = (TextView)findViewById(R.id.men_bands_tv);
        eternityBandstxt[2] = (TextView)findViewById(R.id.classic_bands_tv);
        for(int j = 0; j < BGUtils.GalleryEternityBands.length; j++)
        {
            value = galleryCategoriesPreferences.getString(BGUtils.GalleryEternityBands[j], "value not found");
            if(value.equals("true"))
            {
                eternityBandsCB[j].setChecked(true);
                count++;
            }
        }

        earrings[0] = (RelativeLayout)findViewById(R.id.studs_layout);
        earrings[1] = (RelativeLayout)findViewById(R.id.fashion_layout);
        earrings[2] = (RelativeLayout)findViewById(R.id.jackets_layout);
        earringsCB = new CheckBox[3];
        earringsCB[0] = (CheckBox)findViewById(R.id.studs_tick);
        earringsCB[1] = (CheckBox)findViewById(R.id.fashion_tick);
        earringsCB[2] = (CheckBox)findViewById(R.id.jackets_tick);
        earringstxt = new TextView[3];
        earringstxt[0] = (TextView)findViewById(R.id.studs_tv);
        earringstxt[1] = (TextView)findViewById(R.id.fashion_tv);
        earringstxt[2] = (TextView)findViewById(R.id.jackets_tv);
        for(int j = 0; j < BGUtils.GalleryDiamondsEarrings.length; j++)
        {
            value = galleryCategoriesPreferences.getString(BGUtils.GalleryDiamondsEarrings[j], "value not found");
            if(value.equals("true"))
            {
                earringsCB[j].setChecked(true);
                count++;
            }
        }

        jewelry[0] = (RelativeLayout)findViewById(R.id.cust_engagement_rings_layout);
        jewelry[1] = (RelativeLayout)findViewById(R.id.custom_jewelry_layout);
        jewelryCB = new CheckBox[2];
        jewelryCB[0] = (CheckBox)findViewById(R.id.cust_engagement_rings_tick);
        jewelryCB[1] = (CheckBox)findViewById(R.id.custom_jewelry_tick);
        jewelrytxt = new TextView[2];
        jewelrytxt[0] = (TextView)findViewById(R.id.cust_engagement_rings_tv);
        jewelrytxt[1] = (TextView)findViewById(R.id.custom_jewelry_tv);
        for(int j = 0; j < BGUtils.GalleryCustomJewelry.length; j++)
        {
            value = galleryCategoriesPreferences.getString(BGUtils.GalleryCustomJewelry[j], "value not found");
            if(value.equals("true"))
            {
                jewelryCB[j].setChecked(true);
                count++;
            }
        }

        others[0] = (RelativeLayout)findViewById(R.id.bracelets_layout);
        others[1] = (RelativeLayout)findViewById(R.id.pendants_layout);
        othersCB = new CheckBox[2];
        othersCB[0] = (CheckBox)findViewById(R.id.bracelets_tick);
        othersCB[1] = (CheckBox)findViewById(R.id.pendants_tick);
        otherstxt = new TextView[2];
        otherstxt[0] = (TextView)findViewById(R.id.bracelets_tv);
        otherstxt[1] = (TextView)findViewById(R.id.pendants_tv);
        for(int j = 0; j < BGUtils.GalleryOthers.length; j++)
        {
            value = galleryCategoriesPreferences.getString(BGUtils.GalleryOthers[j], "value not found");
            if(value.equals("true"))
            {
                othersCB[j].setChecked(true);
                count++;
            }
        }

        title = (TextView)findViewById(R.id.title_text);
        title.setText("Categories");

        select = (Button)findViewById(R.id.select_all);
        deselect = (Button)findViewById(R.id.clear_all);

        // Select-all checks all thirteen boxes, writes "true" for every key in one editor and
        // commits once, then sets check to 13 directly instead of counting.
        select.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                galCategoriesEditor = galleryCategoriesPreferences.edit();
                for(int i = 0; i < 3; i++)
                {
                    engagementRingsCB[i].setChecked(true);
                    galCategoriesEditor.putString(BGUtils.GalleryEngagementRings[i],"true");
                }
                for(int i = 0; i < 3; i++)
                {
                    eternityBandsCB[i].setChecked(true);
                    galCategoriesEditor.putString(BGUtils.GalleryEternityBands[i],"true");
                }
                for(int i = 0; i < 3; i++)
                {
                    earringsCB[i].setChecked(true);
                    galCategoriesEditor.putString(BGUtils.GalleryDiamondsEarrings[i],"true");
                }
                for(int i = 0; i < 2; i++)
                {
                    jewelryCB[i].setChecked(true);
                    galCategoriesEditor.putString(BGUtils.GalleryCustomJewelry[i],"true");
                }
                for(int i = 0; i < 2; i++)
                {
                    othersCB[i].setChecked(true);
                    galCategoriesEditor.putString(BGUtils.GalleryOthers[i],"true");
                }
                check = 13;
                BGGlobals.gallerySortCheck = false;
                
                galCategoriesEditor.commit();

                select.setVisibility(View.GONE);
                deselect.setVisibility(View.VISIBLE);
            }
        });
        // Clear-all sets the three boxes of the first group checked and stores "true" for them;
        // every other group is unchecked and stored as "false".
        deselect.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                galCategoriesEditor = galleryCategoriesPreferences.edit();
                for(int i = 0; i < 3; i++)
                {
                    engagementRingsCB[i].setChecked(true);
                    galCategoriesEditor.putString(BGUtils.GalleryEngagementRings[i],"true");
                }
                for(int i = 0; i < 3; i++)
                {
                    eternityBandsCB[i].setChecked(false);
                    galCategoriesEditor.putString(BGUtils.GalleryEternityBands[i],"false");
                }
                for(int i = 0; i < 3; i++)
                {
                    earringsCB[i].setChecked(false);
                    galCategoriesEditor.putString(BGUtils.GalleryDiamondsEarrings[i],"false");
                }
                for(int i = 0; i < 2; i++)
                {
                    jewelryCB[i].setChecked(false);
                    galCategoriesEditor.putString(BGUtils.GalleryCustomJewelry[i],"false");
                }
                for(int i = 0; i < 2; i++)
                {
                    othersCB[i].setChecked(false);
                    galCategoriesEditor.putString(BGUtils.GalleryOthers[i],"false");
                }
                // Matches the three first-group boxes left checked above, so check stays in step
                // with the boxes.
                check = 3;
                BGGlobals.gallerySortCheck = false;
                
                // One commit covers all thirteen writes made through this editor.
                galCategoriesEditor.commit();
                
                select.setVisibility(View.VISIBLE);
                deselect.setVisibility(View.GONE);
            }
        });

        // The first button shown depends on the stored count: all 13 stored as "true" shows
        // clear-all, anything less shows select-all; the other button keeps the visibility the
        // layout gives it.
        if(count == 13)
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
		// Start session called
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// Each time the screen becomes visible, this event name and a page view are logged in the
		// Flurry session opened just above.
		FlurryAgent.logEvent("/GallerySortCategories");

		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Closes the Flurry session opened in onStart, so sessions match the time the activity is
		// visible.
		FlurryAgent.onEndSession(this);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is intercepted so the selection is handed to the sort screen instead of the
        // activity just closing; other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            String CheckedValue = "";
            // Cleared first because txt is a field and would otherwise still hold labels from an
            // earlier back press.
            txt.clear();

            // Groups are walked by index, not one group after another: first rows of groups one to
            // three, then second rows, and so on. With first-group row 0 and second-group row 1
            // checked, CheckedValue is GalleryEngagementRings[0] followed directly by
            // GalleryEternityBands[1], with no separator.
            for(int i = 0; i < 3; i++)
            {
                if(engagementRingsCB[i].isChecked())
                {
                    // Adds the label text to the list, one entry per checked row, in the same
                    // order as the keys in CheckedValue.
                    txt.add(new String(engagementRingstxt[i].getText().toString()));
                    CheckedValue += BGUtils.GalleryEngagementRings[i];
                }
                if(eternityBandsCB[i].isChecked())
                {
                    txt.add(new String(eternityBandstxt[i].getText().toString()));
                    CheckedValue += BGUtils.GalleryEternityBands[i];
                }
                if(earringsCB[i].isChecked())
                {
                    txt.add(new String(earringstxt[i].getText().toString()));
                    CheckedValue += BGUtils.GalleryDiamondsEarrings[i];
                }
            }
            for(int i = 0; i < 2; i++)
            {
                if(jewelryCB[i].isChecked())
                {
                    txt.add(new String(jewelrytxt[i].getText().toString()));
                    CheckedValue += BGUtils.GalleryCustomJewelry[i];
                }
                if(othersCB[i].isChecked())
                {
                    txt.add(new String(otherstxt[i].getText().toString()));
                    CheckedValue += BGUtils.GalleryOthers[i];
                }
            }
            GoogleAnalyticsTracker currTracker = null;
            // Creates the shared tracker held by BGTabActivity the first time; otherwise reuses it
            // and starts a new session with the web id from BGGlobals.
            if( !BGTabActivity.isTrackerSet() )
            {
                currTracker = BGTabActivity.createTracker();
            }
            else
            {
                currTracker = BGTabActivity.getTracker();
                currTracker.startNewSession(BGGlobals.WEB_ID, this);
            }

            //Set custom variable with value - slot index
            currTracker.setCustomVar(1, "Categories", CheckedValue);

            // Dispatch any queued hits immediately.
            currTracker.dispatch();

            // The sort screen receives an empty Category and the label list in ArrayList text
            // form, for example "[a, b]" for two checked labels.
            Intent in = new Intent(BGGalleryCategories.this, BGGallerySortActivity.class);
            in.putExtra("Category", "");
            in.putExtra("CategoryArray", txt.toString());
            // finish removes this screen before the sort screen starts, so going back from the
            // sort screen does not return here.
            finish();
            startActivity(in);
            // Returning true marks the back press as handled, so the default back behaviour does
            // not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
