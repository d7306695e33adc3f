// Stand-in for the Baidu map SDK's transit plan: its walks (routes), rides (lines), text and length in metres.
package com.baidu.mapapi;

import java.util.ArrayList;

/** getRoute/getLine give null past the end. */
public class MKTransitRoutePlan {
	int distance;
	String content;
	final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();
	final ArrayList<MKLine> lines = new ArrayList<MKLine>();

	public int getDistance() {
		return distance;
	}

	public String getContent() {
		return content;
	}

	public int getNumRoute() {
		return routes.size();
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKRoute getRoute(int i) {
		return i < routes.size() ? routes.get(i) : null;
	}

	public MKLine getLine(int i) {
		return i < lines.size() ? lines.get(i) : null;
	}
}
