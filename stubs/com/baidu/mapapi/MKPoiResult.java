// Stand-in for the Baidu map SDK's place search answer: the places found.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	final ArrayList<MKPoiInfo> places = new ArrayList<MKPoiInfo>();

	public ArrayList<MKPoiInfo> getAllPoi() {
		return places;
	}
}
