/*
 * On any press of its dialog button, asks the activity to apply the stroke width; the button index
 * is ignored.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

class PicEditConfirmListener implements DialogInterface.OnClickListener {
	final PicEditActivity activity;

	PicEditConfirmListener(PicEditActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.applyStrokeWidth();
	}
}
