/*
 * Draws an unfilled, anti-aliased circle on a Baidu map around a marker. The radius is kept in
 * metres and converted to pixels on every draw, so the circle scales with zoom.
 */
package com.calvolia.adapter.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.calvolia.widget.Constants;

/**
 * 半径覆盖物
 * 
 */
public class CircleOverlay extends Overlay {
	private MarkerItem center;
	private double radius;
	private int color = Constants.DEFAULT_COLOR;

	public CircleOverlay(MarkerItem center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	/**
	 * 设置 颜色
	 * @param color
	 */
	public void setColor(int color) {
		// Adding -16777216 (0xFF000000) to an RGB value in 0..0xFFFFFF sets the alpha byte to
		// fully opaque. For example, 0x00FF00 becomes 0xFF00FF00.
		this.color = -16777216 + color;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Point centerPoint = new Point();
		Projection projection = mapView.getProjection();
		// The center is projected to screen pixels on each draw because panning and zooming move
		// it.
		projection.toPixels(center.getPoint(), centerPoint);
		// Converts the metre radius into a pixel length for the current zoom level.
		float _radius = projection.metersToEquatorPixels((float) radius);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerPoint.x, centerPoint.y, _radius, paint);
	}
}
