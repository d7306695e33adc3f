// Stand-in for the Baidu map SDK's route overlay: draws a route as a line through the points of its steps.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class RouteOverlay extends Overlay {
	static final int LINE_COLOR = 0xCC2F6FE0;
	static final float LINE_WIDTH = 6;

	final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		points.clear();
		addSteps(route);
	}

	void addSteps(MKRoute route) {
		for (int i = 0; route != null && i < route.getNumSteps(); i++) {
			if (route.getStep(i).getPoint() != null) {
				points.add(route.getStep(i).getPoint());
			}
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = mapView.getProjection().toPixels(points.get(i), null);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(LINE_COLOR);
		paint.setStrokeWidth(LINE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}
}
