// Stand-in for the Baidu map SDK's activity base class that hosts map views.
package com.baidu.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
	BMapManager mapManager;

	/** Binds the manager to this activity; false until it has been started. */
	public boolean initMapActivity(BMapManager manager) {
		mapManager = manager;
		return manager != null && manager.started;
	}
}
