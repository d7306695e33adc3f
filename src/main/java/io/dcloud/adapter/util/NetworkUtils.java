package io.dcloud.adapter.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import io.dcloud.common.Constants;

/**
 * The host Activity, the screen size the container lays windows out in, and the network type.
 */
public class NetworkUtils {
	public static Activity activity = null;
	public static Context appContext = null;
	/**
	 * Base directory of the container's files, ending in "/" (set from the runtime settings).
	 */
	public static String baseDir = null;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int displayWidth = 0;
	public static int displayHeight = 0;
	public static int statusBarHeight = 0;
	public static float dpiX = 0;
	public static float dpiY = 0;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Ends the bridge statement at the head of every page script.
	 */
	public static String jsBridgeSuffix = ";";

	/**
	 * Reads density, status bar height and screen size from the Activity (AppInfo.init sets it).
	 */
	public static void initDisplayInfo() {
		if (activity == null) {
			return;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		dpiX = dm.xdpi;
		dpiY = dm.ydpi;
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		refreshDisplayMetrics();
	}

	/**
	 * Display size again; outside full screen the status bar is taken off the usable height.
	 */
	public static void refreshDisplayMetrics() {
		if (activity == null) {
			return;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		screenWidth = displayWidth;
		screenHeight = Constants.isFullscreen ? displayHeight : displayHeight - statusBarHeight;
	}

	/**
	 * The type (ConnectivityManager.TYPE_*) of the active connection as text, "none" without one.
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return String.valueOf(info.getType());
	}
}
