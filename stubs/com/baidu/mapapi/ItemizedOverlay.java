// Stand-in for the Baidu map SDK's overlay of marker items: draws each marker and hands a tap on one to onTap.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/** The items are read from size()/createItem(i) when the subclass calls populate(). */
public abstract class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private int lastFocusedIndex = -1;
	private float downX;
	private float downY;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the bottom centre of the image sits on the item's point. */
	public static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			marker.setBounds(-w / 2, -marker.getIntrinsicHeight(), w - w / 2, 0);
		}
		return marker;
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	protected final void populate() {
		synchronized (items) {
			items.clear();
			for (int i = 0; i < size(); i++) {
				items.add(createItem(i));
			}
		}
	}

	public void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	/** Called with the index of the tapped item; true when it was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	private OverlayItem[] snapshot() {
		synchronized (items) {
			return items.toArray(new OverlayItem[0]);
		}
	}

	private Drawable markerOf(OverlayItem item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (OverlayItem item : snapshot()) {
			Drawable marker = markerOf(item);
			if (marker != null) {
				Point p = mapView.getProjection().toPixels(item.getPoint(), null);
				canvas.save();
				canvas.translate(p.x, p.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			return false;
		}
		int slop = ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
		if (event.getActionMasked() != MotionEvent.ACTION_UP || Math.abs(event.getX() - downX) > slop
				|| Math.abs(event.getY() - downY) > slop) {
			return false;
		}
		OverlayItem[] all = snapshot();
		for (int i = all.length - 1; i >= 0; i--) {
			Drawable marker = markerOf(all[i]);
			Point p = mapView.getProjection().toPixels(all[i].getPoint(), null);
			if (marker != null && marker.getBounds().contains((int) event.getX() - p.x, (int) event.getY() - p.y)) {
				lastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}
}
