// Stand-in for the Baidu map SDK's walking or driving plan: its routes and length in metres.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoutePlan {
	int distance;
	final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();

	public int getDistance() {
		return distance;
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
