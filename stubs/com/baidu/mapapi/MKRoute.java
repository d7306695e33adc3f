// Stand-in for the Baidu map SDK's route: its kind, place in the plan, length in metres and steps.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoute {
	int routeType;
	int index;
	int distance;
	final ArrayList<MKStep> steps = new ArrayList<MKStep>();

	public int getRouteType() {
		return routeType;
	}

	public int getIndex() {
		return index;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int i) {
		return steps.get(i);
	}
}
