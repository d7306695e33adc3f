// Stand-in for the Baidu map SDK's search service: no search server can be reached, so every search answers "no result".
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

/** Like the SDK, it answers later, on the main thread, through the listener given to init(). */
public class MKSearch {
	static final int ERROR_RESULT_NOT_FOUND = 100;
	static final int POI_LIST = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	/** 0 when the search was taken, -1 without a listener. */
	private int answer(Runnable call) {
		if (listener == null) {
			return -1;
		}
		handler.post(call);
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(() -> listener.onGetWalkingRouteResult(null, ERROR_RESULT_NOT_FOUND));
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(() -> listener.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND));
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return answer(() -> listener.onGetTransitRouteResult(null, ERROR_RESULT_NOT_FOUND));
	}

	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		return answer(() -> listener.onGetPoiResult(null, POI_LIST, ERROR_RESULT_NOT_FOUND));
	}

	public int poiSearchInCity(String city, String key) {
		return answer(() -> listener.onGetPoiResult(null, POI_LIST, ERROR_RESULT_NOT_FOUND));
	}
}
