/*
 * Passes the tapped list index unchanged to the activity's setStrokeSize, so tapping item 2 sets
 * value 2.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

class PicEditChoiceListener implements DialogInterface.OnClickListener {
	final PicEditActivity activity;

	PicEditChoiceListener(PicEditActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.setStrokeSize(which);
	}
}
