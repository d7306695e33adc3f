// Stand-in for the Baidu map SDK's transit route answer: the plans found.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKTransitRouteResult {
	final ArrayList<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int i) {
		return plans.get(i);
	}
}
