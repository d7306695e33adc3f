// Stand-in for the Baidu map SDK's marker item: a point with a title, a snippet and its own marker image.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	final GeoPoint point;
	final String title;
	final String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	/** The item's own image, bounds set around its point; null uses the overlay's default marker. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
