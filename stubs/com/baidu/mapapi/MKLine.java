// Stand-in for the Baidu map SDK's transit ride: the line's name, stops passed, and where to get on and off.
package com.baidu.mapapi;

public class MKLine {
	String title;
	int numViaStops;
	MKPoiInfo getOnStop;
	MKPoiInfo getOffStop;

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}
