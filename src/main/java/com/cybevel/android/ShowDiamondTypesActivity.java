/*
 * Lets the user tick any of four diamond types and saves each one as "true" or "false" in the
 * PREFS_READ_WRITE preferences under BGUtils.DiamondTypes[i]. onCreate calls getLayout to bind the
 * views, restore ticks and wire the select_all and clear_all buttons. It then counts the ticks
 * into check and wires each row's tap handler, which refuses to untick the last selected type.
 * Every change commits at once and clears BGGlobals.diamondSortCheck. Back sends the ticked key
 * names to analytics and the ticked labels to BGDiamondSortActivity as TYPEARRAY.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

//	Activity to display various types available 
//
///////////////////////////////////////////////////////////////

public class ShowDiamondTypesActivity extends Activity {


	/**
	 * Parallel arrays of size 4; index i ties together the row, checkbox, label and key
	 * BGUtils.DiamondTypes[i].
	 */
	RelativeLayout[] diamondTypes;
	CheckBox[] diamondTypesCB;
	TextView[] diamondTypestxt;
	/**
	 * Number of types restored as ticked by getLayout; it only decides which button shows first.
	 */
	int count = 0;
	public SharedPreferences diamondTypesPreferences;
	public SharedPreferences.Editor diamondTypesEditor;
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	Context context;
	Button select, deselect;
	TextView title;
	/**
	 * Labels of ticked types, refilled on each Back press and passed on in toString form such as
	 * "[A, B]".
	 */
	private ArrayList txt = new ArrayList();
	GoogleAnalyticsTracker tracker;
	/**
	 * Live number of ticked boxes; the row handler keeps it from dropping below 1 once set, and
	 * the buttons set it to 4 or 1.
	 */
	int check = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and installed after it.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.diamond_type);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.window_title);
		}
		context = this;
		diamondTypesPreferences = this.getSharedPreferences(PREFS_READ_WRITE,
				MODE_PRIVATE);
		getLayout();
		/** calculates which diamonds are checked
		 * 
		 */

		for (int i = 0; i < 4; i++) {
			// Seeds check from the restored ticks; it is 0 when nothing was stored.
			if (diamondTypesCB[i].isChecked() == true) {
				check++;
			}
		}

		for (int j = 0; j < 4; j++) {
			// A final copy of the index lets each listener remember its own row.
			final int i = j;
			diamondTypes[j].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A ticked row is unticked unless it is the only one ticked, which shows a
					// toast instead; an unticked row is ticked. For example, with check at 2,
					// unticking gives 1, and a further untick of the last row is refused.
					if (diamondTypesCB[i].isChecked() == true) {
						if (check == 1) {
							Toast
									.makeText(
											ShowDiamondTypesActivity.this,
											"At least one Type must be selected...",
											Toast.LENGTH_SHORT).show();
							select.setVisibility(View.VISIBLE);
							deselect.setVisibility(View.GONE);
						} else {
							BGGlobals.diamondSortCheck = false;
							diamondTypesCB[i].setChecked(false);
							diamondTypesEditor = diamondTypesPreferences
									.edit();
							diamondTypesEditor.putString(
									BGUtils.DiamondTypes[i], "false");
							check--;
						}
					} else {
						BGGlobals.diamondSortCheck = false;
						diamondTypesCB[i].setChecked(true);
						diamondTypesEditor = diamondTypesPreferences.edit();
						diamondTypesEditor.putString(BGUtils.DiamondTypes[i],
								"true");

						check++;
					}

					if (diamondTypesEditor != null) {
						diamondTypesEditor.commit();
					}
					// clear_all shows only when all four are ticked; otherwise select_all shows.
					if (check == 4) {
						select.setVisibility(View.GONE);
						deselect.setVisibility(View.VISIBLE);
					} else {
						select.setVisibility(View.VISIBLE);
						deselect.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	;

	/**
	 * Binds the four rows, checkboxes and labels by id in the same order as BGUtils.DiamondTypes,
	 * restores ticks, sets the title and wires both buttons.
	 */
	protected void getLayout() {
		diamondTypes = new RelativeLayout[4];
		diamondTypes[0] = (RelativeLayout) this
				.findViewById(R.id.Brian_Gavin_Signature_layout);
		diamondTypes[1] = (RelativeLayout) this
				.findViewById(R.id.Brian_Gavin_Select_layout);
		diamondTypes[2] = (RelativeLayout) this
				.findViewById(R.id.Brian_Gavin_Blue_layout);
		diamondTypes[3] = (RelativeLayout) this
				.findViewById(R.id.Everything_Else_layout);

		diamondTypesCB = new CheckBox[4];
		diamondTypesCB[0] = (CheckBox) this
				.findViewById(R.id.Brian_Gavin_Signature_tick);
		diamondTypesCB[1] = (CheckBox) this
				.findViewById(R.id.Brian_Gavin_Select_tick);
		diamondTypesCB[2] = (CheckBox) this
				.findViewById(R.id.Brian_Gavin_Blue_tick);
		diamondTypesCB[3] = (CheckBox) this
				.findViewById(R.id.Everything_Else_tick);

		diamondTypestxt = new TextView[4];
		diamondTypestxt[0] = (TextView) this
				.findViewById(R.id.Brian_Gavin_Signature_tv);
		diamondTypestxt[1] = (TextView) this
				.findViewById(R.id.Brian_Gavin_Select_tv);
		diamondTypestxt[2] = (TextView) this
				.findViewById(R.id.Brian_Gavin_Blue_tv);
		diamondTypestxt[3] = (TextView) this
				.findViewById(R.id.Everything_Else_tv);

		// A missing key reads as "value not found" and so leaves the type unticked;
		// BGUtils.DiamondTypes must not be longer than the four views.
		for (int i = 0; i < BGUtils.DiamondTypes.length; i++) {
			if (diamondTypesPreferences.getString(BGUtils.DiamondTypes[i],
					"value not found").equals("true")) {
				diamondTypesCB[i].setChecked(true);
				count++;
			}
		}
		title = (TextView) this.findViewById(R.id.title_text);
		title.setText("Types");
		select = (Button) findViewById(R.id.select_all);
		deselect = (Button) findViewById(R.id.clear_all);
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticks all four types and saves them as "true" in one commit.
				BGGlobals.diamondSortCheck = false;
				diamondTypesEditor = diamondTypesPreferences.edit();
				for (int i = 0; i < 4; i++) {
					diamondTypesCB[i].setChecked(true);
					diamondTypesEditor.putString(BGUtils.DiamondTypes[i],
							"true");
				}
				check = 4;
				diamondTypesEditor.commit();
				select.setVisibility(View.GONE);
				deselect.setVisibility(View.VISIBLE);
			}
		});
		deselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the first type ticked so one always remains selected, and clears the other
				// three.
				BGGlobals.diamondSortCheck = false;
				diamondTypesEditor = diamondTypesPreferences.edit();
				diamondTypesCB[0].setChecked(true);
				diamondTypesEditor.putString(BGUtils.DiamondTypes[0], "true");
				for (int i = 1; i < 4; i++) {
					diamondTypesCB[i].setChecked(false);
					diamondTypesEditor.putString(BGUtils.DiamondTypes[i],
							"false");
				}
				check = 1;
				diamondTypesEditor.commit();
				select.setVisibility(View.VISIBLE);
				deselect.setVisibility(View.GONE);
			}
		});

		// Makes one of the two buttons visible, chosen from the restored count.
		if (count == 4) {
			deselect.setVisibility(View.VISIBLE);
		} else {
			select.setVisibility(View.VISIBLE);

		}
		};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, the analytics string is built from the BGUtils.DiamondTypes key names, while
		// txt holds the on-screen label text.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String DiamondType = "";
			// Logs txt before it is cleared, so this shows the previous press's list, or "[]" on
			// the first press.
			Log.i("DimondType", txt.toString() + "");
			txt.clear();
			for (int i = 0; i < 4; i++) {
				if (diamondTypesCB[i].isChecked()) {
					txt
							.add(new String(diamondTypestxt[i].getText()
									.toString()));
					DiamondType = DiamondType + BGUtils.DiamondTypes[i] + " ";
					Log.i("DimondType", DiamondType + "");
				}
			}
			// Reuses the shared tracker with a new session, or creates one, then records the types
			// in custom variable slot 2 and sends the page view.
			if (!BGTabActivity.isTrackerSet()) {
				tracker = BGTabActivity.createTracker();
			} else {
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID, this);
			}
			tracker.setCustomVar(2, "Diamond-Type", DiamondType);
			tracker.trackPageView("/Type");
			tracker.dispatch();
			Intent in = new Intent(ShowDiamondTypesActivity.this,
					BGDiamondSortActivity.class);
			in.putExtra("TYPE", "");
			in.putExtra("TYPEARRAY", txt.toString());
			// Finishing first removes this screen from the back stack before the sort screen opens
			// with TYPEARRAY.
			this.finish();
			startActivity(in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
