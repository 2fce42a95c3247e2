/*
 * Dialog using the Dialog style, with the progress layout as its entire content.
 */
package com.cybevel.android;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class CustomDialog extends Dialog {	
	ProgressBar mProgress;
	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.progress);
	}

}
