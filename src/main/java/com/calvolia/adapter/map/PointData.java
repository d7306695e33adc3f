/*
 * Wraps a MarkerItem built from latitude and longitude strings, passing 0.0 as the parse default
 * and scaling degrees to microdegrees.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;

public class PointData {
	MarkerItem info;
	
	public PointData(String lat, String lng, String titleText, String labelText) {
		GeoPoint any = new GeoPoint((int)(com.calvolia.runtime.StringUtil.parseDouble(lat, 0.0) * 1e6), (int)(com.calvolia.runtime.StringUtil.parseDouble(lng, 0.0) * 1e6));
		info = new MarkerItem(any, titleText, labelText);
	}
	
	public MarkerItem getInfo() {
		return info;
	}
}
