package io.dcloud.adapter.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data helpers of the web-app container: assets, stored values, plug-in statics, apk install.
 */
public class DataUtil {

	/**
	 * Base64 text of the page's cookie entries, flag 0 (default) or 2 (no wrap). Other flags
	 * are not decoded here and give an empty result.
	 */
	public static byte[] decode(String src, int flag) {
		if (src == null || (flag != Base64.DEFAULT && flag != Base64.NO_WRAP)) {
			return new byte[0];
		}
		return Base64.decode(src, flag);
	}

	/**
	 * Result of the static no-argument method of the named class, or null when the class or the
	 * method is not there.
	 */
	public static Object invokeStatic(String className, String method) {
		try {
			return Class.forName(className).getMethod(method).invoke(null);
		} catch (Exception e) {
			FileLogger.debug("DataUtil.invokeStatic " + className + "." + method + ": " + e);
			return null;
		}
	}

	/**
	 * An absolute path is a file, anything else an asset; null when it cannot be opened.
	 */
	public static InputStream openStream(String path) {
		try {
			if (path.startsWith("/")) {
				return new FileInputStream(path);
			}
			return AppInfo.assets.open(path);
		} catch (IOException e) {
			FileLogger.debug("DataUtil.openStream not found: " + path);
			return null;
		}
	}

	/**
	 * All bytes of the stream, which is closed afterwards; a null stream (nothing opened) throws.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			throw new FileNotFoundException();
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NetworkUtils.appContext.startActivity(intent);
	}

	public static String getValue(String store, String key) {
		return NetworkUtils.appContext.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putValue(String store, String key, String value) {
		NetworkUtils.appContext.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
