package io.dcloud.common;

import android.graphics.Color;

import io.dcloud.adapter.util.DataUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * String helpers of the web-app container: emptiness, sizes in percent or pixels, colours.
 */
public final class StringUtils {

	/**
	 * Null, "", the text "null" (what String.valueOf gives for null) and empty collections or
	 * maps are empty.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof Collection) {
			return ((Collection) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map) o).isEmpty();
		}
		String s = o.toString();
		return s.length() == 0 || "null".equals(s);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * "7%" of 720 gives 50; a plain number is taken as it is; anything else gives def.
	 */
	public static int percentOf(String value, int total, int def) {
		if (isEmpty(value)) {
			return def;
		}
		try {
			value = value.trim();
			if (value.endsWith("%")) {
				return (int) (total * Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
			}
			return (int) Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * A style size in screen pixels: "50%" of total, or a page size ("100" or "100px") times
	 * scale. Empty or unreadable values give def.
	 */
	public static int convertToScreenInt(String value, int total, int def, float scale) {
		if (isEmpty(value)) {
			return def;
		}
		value = value.trim().toLowerCase();
		if (value.endsWith("%")) {
			return percentOf(value, total, def);
		}
		if (value.endsWith("px")) {
			value = value.substring(0, value.length() - 2);
		}
		try {
			return (int) (Float.parseFloat(value) * scale);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * "#rrggbb", "#aarrggbb" or a colour name; throws IllegalArgumentException for others.
	 */
	public static int stringToColor(String value) {
		return Color.parseColor(value.trim());
	}

	public static float parseFloat(String value, float def) {
		if (isEmpty(value)) {
			return def;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * def for an empty value, invalid for a value that is neither "true" nor "false".
	 */
	public static boolean parseBoolean(String value, boolean def, boolean invalid) {
		if (isEmpty(value)) {
			return def;
		}
		value = value.trim();
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return invalid;
	}

	/**
	 * Reads the feature list asset source: each "name|class name|boot" line puts the class under
	 * the lower-case name into boot (boot "true") or features. A missing asset adds nothing.
	 */
	public static void loadFeatures(HashMap boot, HashMap features, HashMap extra, String source) {
		InputStream in = DataUtil.openStream(source);
		if (in == null) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\|");
				if (fields.length >= 2 && !isEmpty(fields[0]) && !isEmpty(fields[1])) {
					boolean isBoot = fields.length > 2 && Boolean.parseBoolean(fields[2].trim());
					(isBoot ? boot : features).put(fields[0].trim().toLowerCase(), fields[1].trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
