package com.calvolia.adapter.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by CallAdapter.start for outgoing calls: tells the waiting script callback that the
 * call it asked for is being dialled ("1").
 */
class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CallAdapter adapter = CallAdapter.instance;
		if (adapter != null && adapter.callback != null) {
			adapter.callback.processBack("1");
		}
	}
}
