/*
 * A dialog button listener with an empty onClick; pressing its button changes nothing in the
 * activity.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

class PicEditNoopClickListener implements DialogInterface.OnClickListener {
	final PicEditActivity activity;

	PicEditNoopClickListener(PicEditActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

}
