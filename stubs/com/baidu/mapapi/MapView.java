// Stand-in for the Baidu map SDK's map view: no tiles; a plain ground under the overlays it holds and draws.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a centre and a zoom level; its Projection turns points into pixels around that centre.
 * Touches go to the overlays first (in the order they were added); a drag that no overlay takes
 * moves the centre. Child views are placed by MapView.LayoutParams, at a point or at x/y.
 */
public class MapView extends ViewGroup {
	static final int STREET_GROUND = 0xFFEDEAE2;
	static final int SATELLITE_GROUND = 0xFF46553A;

	int zoomLevel = 12;
	int centerLatitudeE6;
	int centerLongitudeE6;
	boolean satellite;
	boolean traffic;

	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private ZoomControls zoomControls;
	private float lastX;
	private float lastY;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	public void setTraffic(boolean on) {
		traffic = on;
		postInvalidate();
	}

	public void displayZoomControls(boolean show) {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(v -> controller.setZoom(zoomLevel + 1));
			zoomControls.setOnZoomOutClickListener(v -> controller.setZoom(zoomLevel - 1));
		}
		if (zoomControls.getParent() == null) {
			addView(zoomControls, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/** Lays the children out again and redraws, on the main thread. */
	void mapChanged() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidate();
		} else {
			post(this::mapChanged);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_GROUND : STREET_GROUND);
		Overlay[] all = overlays.toArray(new Overlay[0]);
		for (Overlay overlay : all) {
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Overlay[] all = overlays.toArray(new Overlay[0]);
		for (Overlay overlay : all) {
			if (overlay.onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			controller.setCenter(projection.fromPixels((int) (getWidth() / 2 - (event.getX() - lastX)),
					(int) (getHeight() / 2 - (event.getY() - lastY))));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child == zoomControls) {
				x = r - l - w;
				y = b - t - h;
			} else if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				x = lp.x;
				y = lp.y;
				if (lp.point != null) {
					Point p = projection.toPixels(lp.point, null);
					x = p.x;
					y = p.y;
				}
				int horizontal = lp.align & Gravity.HORIZONTAL_GRAVITY_MASK;
				x -= horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0;
				int vertical = lp.align & Gravity.VERTICAL_GRAVITY_MASK;
				y -= vertical == Gravity.CENTER_VERTICAL ? h / 2 : vertical == Gravity.BOTTOM ? h : 0;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child at a map point or at view pixels x/y; align is a Gravity value for that spot. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
			this.align = align;
		}

		public LayoutParams(int width, int height, int x, int y, int align) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.align = align;
		}
	}
}
