/*
 * Limits incoming broadcasts so that a native call on the WiFi handler for the current frame runs
 * at most once per 60 seconds, using lastScanTime shared with the owning WifiHelper.
 */
package com.calvolia.adapter.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvolia.adapter.dhs.DHS_WIFI;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.UiManager;

class WifiChangeReceiver extends BroadcastReceiver {
	final WifiHelper owner;

	WifiChangeReceiver(WifiHelper owner) {
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// With lastScanTime 100000, a broadcast at 130000 is dropped and one at 160001 passes and
		// resets the time; dropped broadcasts do not move it.
		long currentTime = System.currentTimeMillis();
		// 最多每60秒通知一次
		if (currentTime - owner.lastScanTime > 60000L) {
			ScriptBridge.createNativeCall(
					UiManager.getCurrentFrame().handle,
					DHS_WIFI.getInstance(), 
					22,
					null);
			owner.lastScanTime = currentTime;
		}
	}
}
