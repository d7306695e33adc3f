// Stand-in for the Baidu map SDK's projection: plain equirectangular arithmetic around the view's centre.
package com.baidu.mapapi;

import android.graphics.Point;

/** At zoom level z the whole world, 360 degrees, is 256 * 2^z pixels wide. */
public class Projection {
	static final double EQUATOR_METERS = 40075016.686;

	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, view.zoomLevel) / 360;
	}

	/** Fills out (a new Point when null) with the view pixel of the point and returns it. */
	public Point toPixels(GeoPoint point, Point out) {
		Point p = out != null ? out : new Point();
		double scale = pixelsPerDegree() / 1e6;
		p.x = (int) Math.round(view.getWidth() / 2.0 + (point.getLongitudeE6() - (double) view.centerLongitudeE6) * scale);
		p.y = (int) Math.round(view.getHeight() / 2.0 - (point.getLatitudeE6() - (double) view.centerLatitudeE6) * scale);
		return p;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerDegree() / 1e6;
		return new GeoPoint((int) Math.round(view.centerLatitudeE6 - (y - view.getHeight() / 2.0) / scale),
				(int) Math.round(view.centerLongitudeE6 + (x - view.getWidth() / 2.0) / scale));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * 360 / EQUATOR_METERS * pixelsPerDegree());
	}
}
