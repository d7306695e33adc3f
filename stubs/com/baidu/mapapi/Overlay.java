// Stand-in for the Baidu map SDK's overlay: something drawn over the map that may take its touches.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** The base draws nothing and takes no touch; subclasses do. */
public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws the overlay; true would ask for another frame at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** True when the overlay took the touch. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
