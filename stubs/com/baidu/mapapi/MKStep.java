// Stand-in for the Baidu map SDK's route step: its instruction text and point.
package com.baidu.mapapi;

public class MKStep {
	String content;
	GeoPoint point;

	public String getContent() {
		return content;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
