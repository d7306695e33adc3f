package io.dcloud.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that answer null instead of throwing.
 */
public final class JSONUtil {

	/**
	 * The value as text, or null when the key is absent or null.
	 */
	public static String getString(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return null;
		}
		return obj.optString(key);
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONObject(key);
	}

	public static JSONObject createJSONObject(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies every entry of src into target, replacing entries with the same key.
	 */
	public static void combineJSONObject(JSONObject target, JSONObject src) {
		Iterator keys = src.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			try {
				target.put(key, src.opt(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
