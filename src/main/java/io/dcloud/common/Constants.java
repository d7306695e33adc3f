package io.dcloud.common;

import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.util.NetworkUtils;

import java.util.HashMap;

/**
 * Process-wide settings of the web-app container.
 */
public final class Constants {

	/**
	 * The page bridge script, kept encoded by the code; its content is not part of this tree.
	 */
	public static String bridgeData = "";

	public static String innerVersion = "1.0";

	/**
	 * Asset listing extra feature plug-ins, one "name|class name|boot" line each.
	 */
	public static String featureSource = "features.properties";

	/**
	 * Id of the app whose settings the window manager reads when it starts.
	 */
	public static String appId = null;

	public static boolean showDebugView = false;
	public static boolean debugEnabled = false;
	public static boolean debugMode = false;
	public static boolean isFullscreen = false;

	/**
	 * Name of the preferences file holding the container's own values.
	 */
	public static String dataStore = "webapp_store";

	/**
	 * Runtime settings from the last call of print (fs_root_path, runtime_apps, www).
	 */
	public static HashMap<String, String> runtimeConfig = new HashMap<String, String>();

	/**
	 * Takes the runtime settings as CRLF-separated key=value lines; fs_root_path becomes the
	 * container's base directory (logs and downloads go below it).
	 */
	public static void print(String config) {
		for (String line : config.split("\r\n")) {
			int i = line.indexOf('=');
			if (i > 0) {
				runtimeConfig.put(line.substring(0, i), line.substring(i + 1));
			}
		}
		String root = runtimeConfig.get("fs_root_path");
		if (!StringUtils.isEmpty(root)) {
			NetworkUtils.baseDir = root.endsWith("/") ? root : root + "/";
			FileLogger.init();
		}
	}
}
