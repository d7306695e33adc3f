/*
 * Background thread that converts the owner's last touch position into a geographic point with the
 * owner's projection. It then sends that point's longitude and latitude, in degrees, to the script
 * bridge as native call 17.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;
import com.calvolia.script.ScriptBridge;

class CenterQueryThread extends Thread{

    final BaiduMapView owner;

    CenterQueryThread(BaiduMapView baiduMapView) {
    	this.owner = baiduMapView;
	}

	@Override
	public void run(){
	    	GeoPoint point = owner.projection.fromPixels((int)owner.lastTouchEvent.getX(), (int)owner.lastTouchEvent.getY());

	    	// E6 values are integer microdegrees, so dividing by 1e6 gives degrees: 116397000
	    	// becomes 116.397.
	    	String centerX = String.valueOf(point.getLongitudeE6()/1e6);
	    	String centerY = String.valueOf(point.getLatitudeE6()/1e6);
	    	// reports the geo position of the last touch point
	    	ScriptBridge.createNativeCall(this.owner.config.handle, this.owner.config.handle, 17, new String[]{centerX,centerY});
		}
}
