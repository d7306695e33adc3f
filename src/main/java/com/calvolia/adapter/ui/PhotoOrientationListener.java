/*
 * Keeps the photo activity's rotation field at the last known device orientation in degrees.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.view.OrientationEventListener;

class PhotoOrientationListener extends OrientationEventListener {

	final PhotoActivity activity;

	public PhotoOrientationListener(PhotoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// ORIENTATION_UNKNOWN, reported for example when the device lies flat, is skipped so the
		// previous angle is kept.
		if (orientation != ORIENTATION_UNKNOWN) {
			this.activity.rotation = orientation;
		}
	}

}
