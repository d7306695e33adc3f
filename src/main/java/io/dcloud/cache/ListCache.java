/*
 * Keeps one shared static map from a name to a list, with lookup, replacement and a membership
 * check that treats a missing list as not containing the item.
 */
package io.dcloud.cache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * name为key 实现list的缓存功能
 */
public final class ListCache {

	static HashMap<String, ArrayList> listMap = new HashMap<String, ArrayList>(2);

	public static ArrayList getList(String name) {
		return listMap.get(name);
	}

	public static void putList(String name, ArrayList data) {
		listMap.remove(name);
		listMap.put(name, data);
	}

	public static boolean containsItem(String name, String item) {
		ArrayList fdata = listMap.get(name);
		return fdata != null ? fdata.contains(item) : false;
	}
}
