/*
 * Draws one straight 3-pixel line between two markers on a Baidu map. Both ends are fixed as
 * GeoPoints in the constructor. Each draw projects them to screen pixels, so the line follows
 * panning and zooming.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.widget.Constants;

/**
 * 路线覆盖物
 * 
 */
public class RouteLineOverlay extends Overlay {
	private GeoPoint start;
	private GeoPoint end;
	private int color = Constants.DEFAULT_COLOR;

	public RouteLineOverlay(MarkerItem start, MarkerItem end) {
		// The latitude and longitude strings are parsed with Double.valueOf, so a null or
		// non-numeric value throws here. Only the converted points are kept, so later changes to
		// the markers are not seen.
		this.start = new GeoPoint(MarkerItem.latitudeToE6(Double.valueOf(start.latitude)), MarkerItem.longitudeToE6(Double.valueOf(start.longitude)));
		this.end = new GeoPoint(MarkerItem.latitudeToE6(Double.valueOf(end.latitude)), MarkerItem.longitudeToE6(Double.valueOf(end.longitude)));
	}
	
	/**
	 * 设置 颜色
	 * @param color
	 */
	public void setColor(int color) {
		// Adding -16777216 (0xFF000000) makes an RGB value in 0..0xFFFFFF fully opaque.
		this.color = -16777216 + color;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Point startPoint = new Point();
		Point endPoint = new Point();
		Projection projection = mapView.getProjection();
		projection.toPixels(start, startPoint);
		projection.toPixels(end, endPoint);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(3); 
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
	}
}
