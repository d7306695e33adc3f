// Stand-in for the Baidu map SDK's map controller: sets the view's centre and zoom level.
package com.baidu.mapapi;

public class MapController {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	/** Returns the zoom level set, kept within 1..21. */
	public int setZoom(int level) {
		view.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		view.mapChanged();
		return view.zoomLevel;
	}

	/** Moves there at once: the stand-in draws no animation. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		view.centerLatitudeE6 = point.getLatitudeE6();
		view.centerLongitudeE6 = point.getLongitudeE6();
		view.mapChanged();
	}
}
