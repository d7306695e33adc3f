// Stand-in for the Baidu map SDK's coordinate converter: the stand-in map uses plain WGS84, so points stay as they are.
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {

	/** The point in the SDK's bundle form: "x" longitude, "y" latitude, in millionths of a degree. */
	public static Bundle fromWgs84ToBaidu(GeoPoint point) {
		Bundle bundle = new Bundle();
		bundle.putInt("x", point.getLongitudeE6());
		bundle.putInt("y", point.getLatitudeE6());
		return bundle;
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		return new GeoPoint(bundle.getInt("y"), bundle.getInt("x"));
	}
}
