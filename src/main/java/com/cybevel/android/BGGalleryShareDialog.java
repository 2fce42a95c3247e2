/*
 * Alert dialog whose whole content is the gallery_image_share_dialog layout, inflated in its
 * constructor.
 */
package com.cybevel.android;

import android.app.AlertDialog;
import android.content.Context;

public class BGGalleryShareDialog extends AlertDialog {

	
	
	public BGGalleryShareDialog(Context context) {
		super(context);
		setView(getLayoutInflater().inflate(R.layout.gallery_image_share_dialog, null));
	}
}
