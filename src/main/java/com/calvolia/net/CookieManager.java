package com.calvolia.net;

import com.calvolia.adapter.data.SqliteStore;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The cookies one app's server has set. They are kept as "name=value" rows in the table
 * "<appid>_cookie", so they outlive the process; reInit forgets them all (logout).
 */
public class CookieManager {

	private final String table;
	private final LinkedHashMap cookies = new LinkedHashMap();

	public CookieManager(String appid) {
		this.table = appid + "_cookie";
		if (SqliteStore.isOpen()) {
			SqliteStore.ensureTable(table, true);
			int count = SqliteStore.count(table);
			for (int i = 1; i <= count; i++) {
				put(SqliteStore.getText(table, i));
			}
		}
	}

	/**
	 * The value of a "cookie" request header, such as "JSESSIONID=ab12; user=x", or "" when none
	 * is set.
	 */
	public synchronized String getCookie() {
		StringBuffer sb = new StringBuffer();
		Iterator it = cookies.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(name).append('=').append(cookies.get(name));
		}
		return sb.toString();
	}

	/**
	 * Takes one Set-Cookie header value, such as "JSESSIONID=ab12; Path=/". A cookie with the
	 * same name is replaced; an empty value removes it.
	 */
	public synchronized void setCookie(String header) {
		if (header != null && put(header)) {
			save();
		}
	}

	public synchronized void reInit() {
		cookies.clear();
		save();
	}

	private boolean put(String header) {
		int end = header.indexOf(';');
		String pair = (end >= 0 ? header.substring(0, end) : header).trim();
		int eq = pair.indexOf('=');
		if (eq <= 0) {
			return false;
		}
		String name = pair.substring(0, eq).trim();
		String value = pair.substring(eq + 1).trim();
		if (value.length() == 0) {
			cookies.remove(name);
		} else {
			cookies.put(name, value);
		}
		return true;
	}

	private void save() {
		if (SqliteStore.isOpen()) {
			SqliteStore.ensureTable(table, true);
			SqliteStore.clearTable(table);
			Iterator it = cookies.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				SqliteStore.insertValue(table, name + "=" + cookies.get(name));
			}
		}
	}
}
