// Stand-in for the Baidu map SDK's own-position overlay: shows the position Android's location service reports.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
	static final int DOT_COLOR = 0xFF2F6FE0;
	static final int DOT_RADIUS = 8;

	private final LocationManager locationManager;
	private final MapView mapView;
	private Location location;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	/** Starts following the position; false when no location provider may be used. */
	public boolean enableMyLocation() {
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
				locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
			}
			enabled = true;
		} catch (SecurityException e) {
			enabled = false;
		}
		mapView.postInvalidate();
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
		enabled = false;
		mapView.postInvalidate();
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView view, boolean shadow) {
		if (enabled && location != null) {
			Point p = view.getProjection().toPixels(new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6)), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(DOT_COLOR);
			canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
		}
	}
}
