package com.calvolia.adapter.ui;

import android.graphics.drawable.BitmapDrawable;

/**
 * picitem is a class for display images in PicViewActivity
 */

public class PicItem {
	public boolean visible;//is the view visible
	public boolean failed;//is loading failed
	public boolean loading;//is loading
	BitmapDrawable bitmap;//context bitmap
	public String key, path, name;//info
	public Object extra, tag;//info
	public boolean selected;//is pick select
	final PicViewActivity owner;//photoviewer

	public float fitScaleX, fitScaleY;//fit scale of the page

	//constructor
	public PicItem(PicViewActivity pv) {
		// New items start hidden, unselected, not loading and not failed, with no key; other
		// fields keep Java defaults.
		this.owner = pv;
		key = null;
		selected = false;
		loading = false;
		failed = false;
		visible = false;
	}
}
