/*
 * Timer step that asks the system WifiManager to start a scan, but only while WiFi is enabled;
 * startScan returns before the results arrive.
 */
package com.calvolia.adapter.data;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.TimerTask;

class WifiScanTask extends TimerTask {
	final WifiHelper owner;

	WifiScanTask(WifiHelper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		WifiManager wifiManager = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			wifiManager.startScan();
		}
	}
}
