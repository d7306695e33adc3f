// Stand-in for the Baidu map SDK's manager: no map server can be reached, so the key is never confirmed.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** The SDK's "permission denied" code, reported for every key: no server here can confirm one. */
	static final int ERROR_PERMISSION_DENIED = 300;

	final Context context;
	boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(ERROR_PERMISSION_DENIED);
		}
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	/** Returns true when the manager was running. */
	public boolean stop() {
		boolean wasStarted = started;
		started = false;
		return wasStarted;
	}
}
