// Stand-in for the Baidu map SDK's route search end: a point.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
}
