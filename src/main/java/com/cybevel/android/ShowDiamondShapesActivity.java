/*
 * Shows eleven diamond shapes as tappable rows, each with a checkbox and a label, and stores which
 * are ticked in the private preferences file PREFS_READ_WRITE as the strings "true" or "false".
 * onCreate calls getLayout first, which binds the view arrays, restores ticks from preferences and
 * wires the select_all and clear_all buttons. onCreate then counts the ticked boxes into check and
 * wires a tap handler on each row. Every change is committed to preferences at once and clears
 * BGGlobals.diamondSortCheck. Pressing Back reports the ticked labels to analytics and opens
 * BGDiamondSortActivity with them.
 */
package com.cybevel.android;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////
//	
//	Activity to display all shapes  available 
//
///////////////////////////////////////////////////////////////

public class ShowDiamondShapesActivity extends Activity {


	/**
	 * Parallel arrays indexed 0 to 10: the same index picks the row, its checkbox, its label and
	 * the preference key BGUtils.DiamondShapes[i].
	 */
	RelativeLayout[] diamondShapes;
	CheckBox[] diamondShapesCB;
	TextView[] diamondShapestxt;
	/**
	 * Number of shapes found ticked in preferences by getLayout; it is used only there, to choose
	 * which of the two buttons to show at start.
	 */
	int count = 0;
	public SharedPreferences diamondShapesPreferences;
	/**
	 * Each click handler creates a fresh editor here and commits it at its end; it stays null
	 * until the first change.
	 */
	public SharedPreferences.Editor diamondShapesEditor;
	public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";
	Context context;
	TextView title;
	Button select, deselect;
	/**
	 * Labels of ticked shapes, rebuilt on each Back press; its toString form, such as "[A, B]", is
	 * what gets passed to the sort screen.
	 */
	private ArrayList txt = new ArrayList();
	/**
	 * Live number of ticked boxes; the row handler never takes it below 1 once set, and the two
	 * buttons set it to 11 or 1.
	 */
	int check = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, and the custom title layout can
		// be installed only after that.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.diamond_shape);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.window_title);
		}
		context = this;

		// initializing Preferences
		diamondShapesPreferences = this.getSharedPreferences(PREFS_READ_WRITE,
				MODE_PRIVATE);
		// Must come before the loops below, which read the arrays and checkbox states that
		// getLayout sets up.
		getLayout();

		// Seeds check from the restored ticks; with nothing stored, no box is ticked and it starts
		// at 0.
		for (int i = 0; i < 11; i++) {
			if (diamondShapesCB[i].isChecked()) {
				check++;
			}
		}
		for (int j = 0; j < 11; j++) {
			// The index is copied into a final local so each anonymous listener keeps its own row.
			final int i = j;
			diamondShapes[j].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a ticked row unticks it unless it is the only one ticked, in which
					// case a toast refuses; tapping an unticked row ticks it. For example, with
					// check at 3, unticking writes "false" for that key and leaves 2.
					if (diamondShapesCB[i].isChecked() == true) {
						if (check == 1) {
							Toast.makeText(ShowDiamondShapesActivity.this,
									"At least one Shape must be selected...",
									Toast.LENGTH_SHORT).show();
							select.setVisibility(View.VISIBLE);
							deselect.setVisibility(View.GONE);
						} else {
							BGGlobals.diamondSortCheck = false;
							diamondShapesCB[i].setChecked(false);
							diamondShapesEditor = diamondShapesPreferences
									.edit();
							diamondShapesEditor.putString(
									BGUtils.DiamondShapes[i], "false");
							check--;
						}
					} else {
						BGGlobals.diamondSortCheck = false;
						diamondShapesCB[i].setChecked(true);
						diamondShapesEditor = diamondShapesPreferences.edit();
						diamondShapesEditor.putString(BGUtils.DiamondShapes[i],
								"true");

						check++;
					}

					// commit writes the edit synchronously, so the stored choice matches the
					// screen before the button state is updated.
					if (diamondShapesEditor != null) {
						diamondShapesEditor.commit();
					}
					// Only when all 11 are ticked is clear_all shown in place of select_all.
					if (check == 11) {
						select.setVisibility(View.GONE);
						deselect.setVisibility(View.VISIBLE);
					} else {
						select.setVisibility(View.VISIBLE);
						deselect.setVisibility(View.GONE);
					}
				}
			});
		}
	};

	/**
	 * Binds the 11 rows, checkboxes and labels by resource id, restores ticks, sets the window
	 * title and wires both buttons. The index order here must match BGUtils.DiamondShapes.
	 */
	public void getLayout() {
		diamondShapes = new RelativeLayout[11];
		diamondShapes[0] = (RelativeLayout) this
				.findViewById(R.id.Round_layout);
		diamondShapes[1] = (RelativeLayout) this
				.findViewById(R.id.Quadex_layout);
		diamondShapes[2] = (RelativeLayout) this
				.findViewById(R.id.Princess_layout);
		diamondShapes[3] = (RelativeLayout) this
				.findViewById(R.id.Asscher_layout);
		diamondShapes[4] = (RelativeLayout) this
				.findViewById(R.id.Cushion_layout);
		diamondShapes[5] = (RelativeLayout) this
				.findViewById(R.id.Emerald_layout);
		diamondShapes[6] = (RelativeLayout) this
				.findViewById(R.id.Radient_layout);
		diamondShapes[7] = (RelativeLayout) this.findViewById(R.id.Oval_layout);
		diamondShapes[8] = (RelativeLayout) this.findViewById(R.id.Pear_layout);
		diamondShapes[9] = (RelativeLayout) this
				.findViewById(R.id.Heart_layout);
		diamondShapes[10] = (RelativeLayout) this
				.findViewById(R.id.Marquise_layout);

		diamondShapesCB = new CheckBox[11];
		diamondShapesCB[0] = (CheckBox) this.findViewById(R.id.Round_tick);
		diamondShapesCB[1] = (CheckBox) this.findViewById(R.id.Quadex_tick);
		diamondShapesCB[2] = (CheckBox) this.findViewById(R.id.Princess_tick);
		diamondShapesCB[3] = (CheckBox) this.findViewById(R.id.Asscher_tick);
		diamondShapesCB[4] = (CheckBox) this.findViewById(R.id.Cushion_tick);
		diamondShapesCB[5] = (CheckBox) this.findViewById(R.id.Emerald_tick);
		diamondShapesCB[6] = (CheckBox) this.findViewById(R.id.Radient_tick);
		diamondShapesCB[7] = (CheckBox) this.findViewById(R.id.Oval_tick);
		diamondShapesCB[8] = (CheckBox) this.findViewById(R.id.Pear_tick);
		diamondShapesCB[9] = (CheckBox) this.findViewById(R.id.Heart_tick);
		diamondShapesCB[10] = (CheckBox) this.findViewById(R.id.Marquise_tick);

		diamondShapestxt = new TextView[11];
		diamondShapestxt[0] = (TextView) this.findViewById(R.id.Round_tv);
		diamondShapestxt[1] = (TextView) this.findViewById(R.id.Quadex_tv);
		diamondShapestxt[2] = (TextView) this.findViewById(R.id.Princess_tv);
		diamondShapestxt[3] = (TextView) this.findViewById(R.id.Asscher_tv);
		diamondShapestxt[4] = (TextView) this.findViewById(R.id.Cushion_tv);
		diamondShapestxt[5] = (TextView) this.findViewById(R.id.Emerald_tv);
		diamondShapestxt[6] = (TextView) this.findViewById(R.id.Radient_tv);
		diamondShapestxt[7] = (TextView) this.findViewById(R.id.Oval_tv);
		diamondShapestxt[8] = (TextView) this.findViewById(R.id.Pear_tv);
		diamondShapestxt[9] = (TextView) this.findViewById(R.id.Heart_tv);
		diamondShapestxt[10] = (TextView) this.findViewById(R.id.Marquise_tv);

		// A key with no stored value reads as "value not found", which is not "true", so that
		// shape starts unticked. The loop runs to BGUtils.DiamondShapes.length, so that array must
		// not be longer than the 11 views.
		for (int i = 0; i < BGUtils.DiamondShapes.length; i++) {
			if (diamondShapesPreferences.getString(BGUtils.DiamondShapes[i],
					"value not found").equals("true")) {
				diamondShapesCB[i].setChecked(true);
				count++;
			}
		}
		title = (TextView) this.findViewById(R.id.title_text);
		title.setText("Shapes");
		select = (Button) findViewById(R.id.select_all);
		deselect = (Button) findViewById(R.id.clear_all);
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticks every shape and saves all 11 as "true" in a single commit.
				BGGlobals.diamondSortCheck = false;
				diamondShapesEditor = diamondShapesPreferences.edit();
				for (int i = 0; i < 11; i++) {
					diamondShapesCB[i].setChecked(true);
					diamondShapesEditor.putString(BGUtils.DiamondShapes[i],
							"true");
				}
				check = 11;
				diamondShapesEditor.commit();
				select.setVisibility(View.GONE);
				deselect.setVisibility(View.VISIBLE);
			}
		});
		deselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves only the first shape ticked, so that at least one stays selected, and
				// writes "false" for the other ten.
				BGGlobals.diamondSortCheck = false;
				diamondShapesEditor = diamondShapesPreferences.edit();
				diamondShapesCB[0].setChecked(true);
				diamondShapesEditor
						.putString(BGUtils.DiamondShapes[0], "true");
				for (int i = 1; i < 11; i++) {
					diamondShapesCB[i].setChecked(false);
					diamondShapesEditor.putString(BGUtils.DiamondShapes[i],
							"false");
				}
				check = 1;
				diamondShapesEditor.commit();
				select.setVisibility(View.VISIBLE);
				deselect.setVisibility(View.GONE);
			}
		});

		// Makes one of the two buttons visible, chosen from the restored count.
		if (count == 11) {
			deselect.setVisibility(View.VISIBLE);
		} else {
			select.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted. It collects the labels of ticked shapes in index order, both into
		// txt and into a space-separated string; for example, ticked labels A and B give "A B ".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String SelectShape = "";
			txt.clear();
			for (int i = 0; i < 11; i++) {
				if (diamondShapesCB[i].isChecked()) {
					txt
							.add(new String(diamondShapestxt[i].getText()
									.toString()));
					SelectShape = SelectShape
							+ diamondShapestxt[i].getText().toString() + " ";
				}
			}
			GoogleAnalyticsTracker tracker;
			// Reuses the shared tracker and starts a new session on it, or creates one if none
			// exists yet. The selection goes into custom variable slot 2 before the page view is
			// sent.
			if (!BGTabActivity.isTrackerSet()) {
				tracker = BGTabActivity.createTracker();
			} else {
				tracker = BGTabActivity.getTracker();
				tracker.startNewSession(BGGlobals.WEB_ID, this);
			}
			tracker.setCustomVar(2, "Diamond-Shape", SelectShape);
			tracker.trackPageView("/Shape");
			tracker.dispatch();

			// finish runs before startActivity so this screen leaves the back stack, and the sort
			// screen receives the selection as SHAPEARRAY, for example "[A, B]".
			Intent in = new Intent(ShowDiamondShapesActivity.this,
					BGDiamondSortActivity.class);
			in.putExtra("SHAPE", "");
			in.putExtra("SHAPEARRAY", txt.toString());
			this.finish();
			startActivity(in);

			return true;
		}
		// Any other key keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}

}
