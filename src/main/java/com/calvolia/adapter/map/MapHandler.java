/*
 * Handler that runs map changes on the looper it is given, choosing an action by msg.what. The
 * actions edit markers, routes, overlays, the center point, visibility, my-location tracking,
 * child views and the map mode of the owning BaiduMapView. Depending on the code, obj holds a key
 * string, a String array, a view or an overlay. Most cases work on owner fields (markerOverlay,
 * overlays, controller, config), while some go through the static BaiduMapView.instance. After
 * every message the map is invalidated if the instance exists, and the handled code is logged.
 */
package com.calvolia.adapter.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.TouchLayout;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.Assets;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.DialogFrame;
import com.calvolia.widget.ObjectProxy;

class MapHandler extends Handler {

	final BaiduMapView owner;

	MapHandler(BaiduMapView baiduMapView, Looper myLooper) {
		super(myLooper);
		this.owner = baiduMapView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		// Code 1 adds the marker stored under a key in config.positions; here obj is a plain
		// String, unlike codes 2, 3 and 7, which take a String array.
		case 1:{
			String key = (String)msg.obj;
			MarkerItem data = (MarkerItem)owner.config.positions.get(key);
			owner.markerOverlay.addItem(key, data);
			MscLogger.logDebug("pointOverlay.size():" + owner.markerOverlay.size());
			break;
		}
		// Code 2 hides the info window, then removes the marker whose id is array element 0,
		// clearing its icon reference and its positions entry.
		case 2:{
			
			owner.infoWindow.setVisibility(View.GONE);
			
			String id = ((String[])msg.obj)[0];
			MarkerItem data = (MarkerItem)owner.config.positions.get(id);
			if(data != null) {
				data.iconHolder = null;
				owner.markerOverlay.removeItem((MarkerItem)owner.config.positions.get(id));
			}
			if(owner.config.positions!=null && owner.config.positions.containsKey(id))
				owner.config.positions.remove(id);
			break;
		}
		// Code 3 builds a route overlay from the MapPage.mapCache entry. Label "3" means a transit
		// plan drawn with TransitOverlay; any other label means a route drawn with RouteOverlay.
		// Lookup or cast errors are only printed.
		case 3:{
			try{
				String id = ((String[])msg.obj)[0];
				ObjectProxy data = (ObjectProxy)MapPage.mapCache.get(id);
				if(data!=null && StringUtil.isEqual(data.getLabel(), "3")) {
					owner.transitOverlay = new TransitOverlay(owner.activity,BaiduMapView.instance);
					owner.transitOverlay.setData((MKTransitRoutePlan)data.getData());
					owner.overlays.add(owner.transitOverlay);
				} else {
					owner.routeOverlay = new RouteOverlay(owner.activity,BaiduMapView.instance);
					owner.routeOverlay.setData((MKRoute)data.getData());
					owner.overlays.add(owner.routeOverlay);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
		// Code 4 removes the route and transit overlays most recently stored by code 3.
		case 4:{
    		if(owner.routeOverlay!=null){
    			owner.overlays.remove(owner.routeOverlay);
			}
			if(owner.transitOverlay != null) {
    			owner.overlays.remove(owner.transitOverlay);
			}
			break;
		}
		// Code 5 hides the map and removes all its child views, including those added by code 14.
		case 5:
			if(BaiduMapView.instance != null){
				BaiduMapView.instance.setVisibility(View.GONE);
				BaiduMapView.instance.removeAllViews();
			}
			break;
		// Code 7 recenters on the longitude and latitude strings in elements 0 and 1. A null
		// element skips the move entirely.
		case 7:
			try{
				Double longitude = null;
				if (((String[])msg.obj)[0] != null) {
					longitude = Double.parseDouble(((String[])msg.obj)[0]);
				}

				Double latitude = null;
				if (((String[])msg.obj)[1] != null) {
					latitude = Double.parseDouble(((String[])msg.obj)[1]);
				}

				if (latitude != null && longitude != null) {

					// Each out-of-range coordinate is reset to 0 separately: latitude 95 with
					// longitude 116.4 becomes (0, 116.4).
					if(latitude > 90 || latitude < -90 || longitude > 180 || longitude < -180){
						if(latitude > 90 || latitude < -90){
						latitude = (double) 0;
						}
						if(longitude > 180 || longitude < -180){
						longitude = (double) 0;
						}
					}

	        		// GeoPoint takes latitude first, in microdegrees, so 39.9 becomes 39900000.
	        		owner.centerPoint = new GeoPoint((int) (latitude *1e6), (int) (longitude *1e6));
	        		owner.latitude = latitude;
	        		owner.longitude = longitude;

	                // The saved degrees let code 10 return to this center later and keep mapParams
	                // matched to the visible center.
	                owner.config.mapParams.put("longitude", String.valueOf(owner.longitude));
	                owner.config.mapParams.put("latitude", String.valueOf(owner.latitude));

	                owner.controller.animateTo(owner.centerPoint);
	                owner.controller.setCenter(owner.centerPoint);
				}
			}catch(Exception e){
				e.printStackTrace();
				MscLogger.logException(e);
			}
			break;
		// Code 9 shows the map only for the exact string "true"; anything else, including null,
		// hides it.
		case 9:
			if("true".equals(((String[])msg.obj)[0])){
				BaiduMapView.instance.setVisibility(View.VISIBLE);
			}else{
				BaiduMapView.instance.setVisibility(View.GONE);
			}
			break;
		// Code 10 recenters on the degrees saved in owner.latitude and owner.longitude, as code 7
		// stores them.
		case 10:
			try{
        		owner.centerPoint = new GeoPoint((int) (owner.latitude * 1e6), (int) (owner.longitude * 1e6));
                owner.controller.animateTo(owner.centerPoint);
                owner.controller.setCenter(owner.centerPoint);
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		// Code 11 enables my-location tracking only for "true"; null or any other text disables
		// it.
		case 11:
			try {
				String enabledMyLocation  = ((String[]) msg.obj)[0];
				if(enabledMyLocation != null && enabledMyLocation.equals("true")) {
					owner.myLocationOverlay.enableMyLocation();
				} else {
					owner.myLocationOverlay.disableMyLocation();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case 12:
			owner.infoWindow.setVisibility(View.GONE);
			break;
		case 13:
    		owner.prepareShow();
    		break;
		// Code 14 adds a TouchLayout to the map, sized and placed from the DialogFrame in its
		// MapStatusSink model.
		case 14:{
			TouchLayout customView = (TouchLayout)msg.obj;
			DialogFrame mi = null;
			if(customView!=null){
				MapStatusSink ms = (MapStatusSink)customView.getModel();
				mi = ms.menuItem;
			}
			if (mi!=null){
				// With a side icon (types 0, 1), the view widens by the left edge image width and
				// shifts left by the same amount: outer width 200 and a 12-pixel edge give width
				// 212 at screen x minus 12. Top or bottom icons (types 2, 3) grow the height and
				// shift the view up in the same way.
				if(mi.hasIcon && (mi.iconType == 1 || mi.iconType == 0)){		//left and right style
					int w = GraphicsHelper.getDrawableWidth(Assets.getLeftEdge().getImage());
					BaiduMapView.instance.addView(customView, new MapView.LayoutParams(mi.getOuterWidth()+w, mi.getOuterHeight(), mi.getScreenX()-w, mi.getScreenY(), 3));
				}else if(mi.hasIcon && (mi.iconType == 2 || mi.iconType == 3)){	//top and bottom style
					int h = GraphicsHelper.getDrawableHeight(Assets.getTopEdge().getImage());
					BaiduMapView.instance.addView(customView, new MapView.LayoutParams(mi.getOuterWidth(), mi.getOuterHeight()+h, mi.getScreenX(), mi.getScreenY()-h, 3));
				}else{
					BaiduMapView.instance.addView(customView, new MapView.LayoutParams(mi.getOuterWidth(), mi.getOuterHeight(), mi.getScreenX(), mi.getScreenY(), 3));
				}
			}
			break;
		}
		// Code 15 removes a view that code 14 added.
		case 15:{
			TouchLayout customView = (TouchLayout)msg.obj;
			if(customView!=null){
				BaiduMapView.instance.removeView(customView);
			}
			break;
		}
		// Code 16 recognizes only satellite, street and traffic; any other value leaves both
		// layers and mapMode unchanged.
		case 16:{
			String mapStyle = (String)msg.obj;
			if("satellite".equals(mapStyle)) {
				BaiduMapView.instance.setSatellite(true);
				BaiduMapView.instance.setTraffic(false);
				owner.mapMode = mapStyle;
			} else if("street".equals(mapStyle)) {
				BaiduMapView.instance.setSatellite(false);
				BaiduMapView.instance.setTraffic(false);
				owner.mapMode = mapStyle;
			} else if("traffic".equals(mapStyle)) {
				BaiduMapView.instance.setSatellite(false);
				BaiduMapView.instance.setTraffic(true);
				owner.mapMode = mapStyle;
			}

			break;
		}
		// Codes 17 and 18 add or remove any overlay the caller supplies, such as a PolylineOverlay
		// or PolygonOverlay.
		case 17: {
			Overlay overlay = (Overlay)msg.obj;
			owner.overlays.add(overlay);
			break;
		}
		case 18: {
			Overlay overlay = (Overlay)msg.obj;
			owner.overlays.remove(overlay);
			break;
		}
		default:
			break;
		}
		// A redraw is requested here for every code, unknown ones included, so individual cases do
		// not invalidate.
		if(BaiduMapView.instance!=null)
			BaiduMapView.instance.postInvalidate();
		MscLogger.logDebug("The worker thread id = "+Thread.currentThread().getId()+"------myHandler"+msg.what);
	}
}
