package com.calvolia.adapter.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;

/**
 * Position for scripts (GPS object), maps and the app's location report, through Android's
 * LocationManager. The network provider stands where the Baidu locator stood ("BAIDUfirst"); the
 * satellite provider is OsGpsManager's, asked first after setUseBaidu(false) ("GPSfirst").
 * The listener given to "initGPS" or "start" gets "0" for each new fix and null when a
 * provider's state changes.
 */
public class BaiduGpsManager {
	public static int updateIntervalSeconds = 60;
	/**
	 * GPS was allowed in the system settings when locating was set up.
	 */
	public static boolean ready = false;
	public static boolean started = false;
	private static boolean useBaidu = true;
	private static LocationManager manager;
	private static BackProcessor listener;
	private static Location location;
	private static OsGpsManager networkListener;
	private static OsGpsManager gpsListener;

	/**
	 * Commands: initGPS, start ("0" or "-1"), stop, longitude, latitude, altitudes, speed,
	 * horinontalAccuracy, verticalAccuracy (Strings, null before the first fix), online (the last
	 * fix came from the network), isopened (GPS switched on), as "true" or "false".
	 */
	public static Object handleCommand(BackProcessor processor, String cmd) {
		if (processor != null) {
			listener = processor;
		}
		if ("initGPS".equals(cmd)) {
			init();
			return null;
		} else if ("start".equals(cmd)) {
			return start();
		} else if ("stop".equals(cmd)) {
			stop();
			return "0";
		} else if ("isopened".equals(cmd)) {
			return String.valueOf(isGpsEnabled());
		}
		Location fix = location;
		if ("online".equals(cmd)) {
			return String.valueOf(fix != null && LocationManager.NETWORK_PROVIDER.equals(fix.getProvider()));
		}
		if (fix == null) {
			return null;
		}
		if ("longitude".equals(cmd)) {
			return String.valueOf(fix.getLongitude());
		} else if ("latitude".equals(cmd)) {
			return String.valueOf(fix.getLatitude());
		} else if ("altitudes".equals(cmd)) {
			return fix.hasAltitude() ? String.valueOf(fix.getAltitude()) : null;
		} else if ("speed".equals(cmd)) {
			return fix.hasSpeed() ? String.valueOf(fix.getSpeed()) : null;
		} else if ("horinontalAccuracy".equals(cmd)) {
			return fix.hasAccuracy() ? String.valueOf(fix.getAccuracy()) : null;
		} else if ("verticalAccuracy".equals(cmd)) {
			return fix.hasVerticalAccuracy() ? String.valueOf(fix.getVerticalAccuracyMeters()) : null;
		}
		return null;
	}

	private static LocationManager init() {
		if (manager == null && PlatformUtil.context != null) {
			manager = (LocationManager) PlatformUtil.context.getSystemService(Context.LOCATION_SERVICE);
			ready = isGpsAllowed();
		}
		return manager;
	}

	private static Object start() {
		if (init() == null) {
			return "-1";
		}
		stop();
		networkListener = new OsGpsManager(LocationManager.NETWORK_PROVIDER);
		gpsListener = new OsGpsManager(LocationManager.GPS_PROVIDER);
		OsGpsManager[] order = useBaidu ? new OsGpsManager[] { networkListener, gpsListener }
				: new OsGpsManager[] { gpsListener, networkListener };
		for (OsGpsManager each : order) {
			try {
				if (manager.isProviderEnabled(each.provider)) {
					long interval = (each == gpsListener ? OsGpsManager.updateIntervalSeconds : updateIntervalSeconds) * 1000L;
					manager.requestLocationUpdates(each.provider, interval, 0f, each, Looper.getMainLooper());
					Location last = manager.getLastKnownLocation(each.provider);
					if (location == null && last != null) {
						location = last;
					}
					started = true;
				}
			} catch (RuntimeException e) {
				MscLogger.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission: " + e);
			}
		}
		return started ? "0" : "-1";
	}

	private static void stop() {
		if (manager != null) {
			if (networkListener != null) {
				manager.removeUpdates(networkListener);
			}
			if (gpsListener != null) {
				manager.removeUpdates(gpsListener);
			}
		}
		networkListener = null;
		gpsListener = null;
		started = false;
	}

	static void onFix(Location fix) {
		location = fix;
		BackProcessor target = listener;
		if (target != null) {
			target.processBack("0");
		}
	}

	static void onStateChange() {
		BackProcessor target = listener;
		if (target != null) {
			target.processBack(null);
		}
	}

	public static boolean isGpsEnabled() {
		LocationManager lm = init();
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Whether the system's location switch lets apps locate.
	 */
	public static boolean isGpsAllowed() {
		LocationManager lm = init();
		if (lm == null) {
			return false;
		}
		return Build.VERSION.SDK_INT >= 28 ? lm.isLocationEnabled() : Settings.Secure.isLocationProviderEnabled(
				PlatformUtil.context.getContentResolver(), LocationManager.GPS_PROVIDER);
	}

	public static void openSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PlatformUtil.context.startActivity(intent);
	}

	public static void setUseBaidu(boolean baiduFirst) {
		useBaidu = baiduFirst;
	}

	public static void reset() {
		stop();
		// the next start asks the context the program then runs in
		manager = null;
		location = null;
		listener = null;
		useBaidu = true;
		updateIntervalSeconds = 60;
	}
}
