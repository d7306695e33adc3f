/*
 * Stores the broadcast's "wifi_state" extra, converted by owner.convertSecurityIndex, in
 * owner.scanState; a missing extra is converted as -1.
 */
package com.calvolia.adapter.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WifiStateReceiver extends BroadcastReceiver {
	final WifiHelper owner;

	WifiStateReceiver(WifiHelper owner) {
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		owner.scanState = owner.convertSecurityIndex(intent.getIntExtra(
				"wifi_state", -1));
	}
}
