package com.calvolia.adapter.location;

import com.calvolia.adapter.gps.BaiduGpsManager;

/**
 * The GPS manager under the name MscMain uses; toggleGps opens the location settings, where the
 * user switches GPS.
 */
public class GpsManager extends BaiduGpsManager {
	public static void toggleGps() {
		openSettings();
	}
}
