// Stand-in for the Baidu map SDK's driving route answer: the plans found.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKDrivingRouteResult {
	final ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}
}
