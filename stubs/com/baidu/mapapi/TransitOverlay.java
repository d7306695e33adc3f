// Stand-in for the Baidu map SDK's transit overlay: draws a transit plan's walks and rides as one line.
package com.baidu.mapapi;

import android.app.Activity;

/** Walk i is followed by ride i: the walk's step points, then the ride's boarding and alighting stops. */
public class TransitOverlay extends RouteOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		points.clear();
		for (int i = 0; i < Math.max(plan.getNumRoute(), plan.getNumLines()); i++) {
			addSteps(plan.getRoute(i));
			MKLine line = plan.getLine(i);
			if (line != null) {
				addStop(line.getGetOnStop());
				addStop(line.getGetOffStop());
			}
		}
	}

	private void addStop(MKPoiInfo stop) {
		if (stop != null && stop.pt != null) {
			points.add(stop.pt);
		}
	}
}
