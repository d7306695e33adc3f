package com.calvolia.adapter.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listens to one location provider for BaiduGpsManager. updateIntervalSeconds is the satellite
 * provider's update interval (the app's GPStimeout).
 */
public class OsGpsManager implements LocationListener {
	public static int updateIntervalSeconds = 300;
	final String provider;

	OsGpsManager(String provider) {
		this.provider = provider;
	}

	public static void resetInterval() {
		updateIntervalSeconds = 300;
	}

	@Override
	public void onLocationChanged(Location location) {
		BaiduGpsManager.onFix(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		BaiduGpsManager.onStateChange();
	}

	@Override
	public void onProviderEnabled(String provider) {
		BaiduGpsManager.onStateChange();
	}

	@Override
	public void onProviderDisabled(String provider) {
		BaiduGpsManager.onStateChange();
	}
}
