/*
 * Per-app network settings, copied from SettingsStore once in the constructor, so later changes
 * there do not reach an existing config. A null appid keeps the empty default, and the cookie
 * manager uses the resulting id.
 */
package com.calvolia.net;

import com.calvolia.settings.SettingsStore;

public class TelecomConfig {

	/**
	 * The cookies of this config's app.
	 */
	public CookieManager mCookieManager = null;
	public int autoReconnectCount = 0;
	public int maxDownThread = 0x01;
	public long autoReconnectTime = 0;

	public String appid = "";
	public String mHostUrl = "";

	public TelecomConfig(String appid) {
		if (appid != null) {
			this.appid = appid;
		}
		mHostUrl = SettingsStore.baseUrl;
		mCookieManager = new CookieManager(this.appid);
		maxDownThread = SettingsStore.downloadThreads;
		autoReconnectTime = SettingsStore.downloadTimeout;
		autoReconnectCount = SettingsStore.downloadMode;
	}

}
