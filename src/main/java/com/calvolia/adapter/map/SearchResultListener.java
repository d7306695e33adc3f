/*
 * Receives Baidu search callbacks and turns them into script objects stored in the owning
 * SearchAdapter's result, keyed by plan or POI index. Driving, walking and transit results become
 * RouteObject wrappers around each plan, labelled "2", "1" and "3" to match the adapter's mode
 * codes. POI results become MapPosition values carrying name, address and phone. After filling the
 * result, each handler starts the adapter's script listener through ScriptBridge. The address,
 * bus-line, POI-detail, share-URL and suggestion callbacks do nothing; SearchAdapter's methods
 * start none of those searches.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.calvolia.adapter.MscLogger;
import com.calvolia.script.MapPosition;
import com.calvolia.script.RouteObject;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.ObjectProxy;

import java.util.ArrayList;

class SearchResultListener implements MKSearchListener {
	
	final SearchAdapter owner;

	SearchResultListener(SearchAdapter owner){
		this.owner=owner;
	}
	
	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int code) {
		try{
			MscLogger.log("MapSearch","搜索到自驾线路结果："+res);
			if (res != null) {
				for (int i = 0; i < res.getNumPlan(); i++) {
					// One RouteObject is built for each route of plan i, each wrapping the whole
					// plan and stored under key i.
					for (int j = 0; j < res.getPlan(i).getNumRoutes(); j++) {
						
						ObjectProxy proxy=new ObjectProxy(res.getPlan(i));
						proxy.setLabel("2");
						RouteObject obj=new RouteObject(proxy);
						owner.result.put(i,obj);
					}
				}
			}else {
				MscLogger.log("MapSearch",":没有搜索到自驾线路,MKDrivingRouteResult对象为空");
			}
		}catch (Exception e) {
			e.printStackTrace();
			MscLogger.logAtLevel("MapSearch",":自驾线路的搜索出现异常，可能搜索对象MKSearch为空","E");
			
		}
		// This call sits outside the try, so the script listener is started even after an empty or
		// failed driving search.
		ScriptBridge.startThread(owner.context,owner.listener, 18, null, true);
	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult res, int flag, int code) {
		
		try{
		
			MscLogger.log("MapSearch", "搜索到点结果:"+res);
			if (res != null) {
				ArrayList<MKPoiInfo> poi = res.getAllPoi();
				if (poi != null) {
					for (int i = 0; i < poi.size(); i++) {
						MKPoiInfo info = poi.get(i);
						// info.pt is read without a check. A POI without a point throws here, the
						// catch below logs it, and the script listener is not started.
						String lat=(info.pt.getLatitudeE6() / 1e6f) + "";
						String lon=(info.pt.getLongitudeE6() / 1e6f) + "";
						MapPoint mapPoint =new MapPoint(lon, lat);
						mapPoint.setCaption(info.name);
						mapPoint.setDescription(info.address);
						mapPoint.setPhone(info.phoneNum);
						MapPosition pos=new MapPosition(mapPoint);
						owner.result.put(i,pos);
					}
				}else {
					MscLogger.log("MapSearch","没有搜索到点,MKPoiResult对象为空");
				}
			}
			
			// This call sits inside the try, unlike the driving handler, so any exception above
			// skips notifying the script.
			ScriptBridge.startThread(owner.context,owner.listener, 18, null, true);
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logAtLevel("MapSearch",":点的搜索出现异常，可能搜索对象MKSearch为空","E");
		}
		
	}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int code) {
		try{
			MscLogger.log("MapSearch", "搜索到公交线路结果:"+res);
			if (res != null) {
				
				// Transit stores one entry per plan, not one per route as the driving and walking
				// handlers do.
				for (int i = 0; i < res.getNumPlan(); i++) {
						ObjectProxy proxy=new ObjectProxy(res.getPlan(i));
						proxy.setLabel("3");
						RouteObject obj=new RouteObject(proxy);
						owner.result.put(i,obj);
				}
			}else {
				MscLogger.log("MapSearch",":没有搜索到公交线路,MKTransitRouteResult对象为空");
			}
			ScriptBridge.startThread(owner.context,owner.listener, 18, null, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logAtLevel("MapSearch",":公交线路的搜索出现异常，可能搜索对象MKSearch为空","E");
		}
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int code) {
		try{
			MscLogger.log("MapSearch", "搜索到步行路线结果:"+res);
			if (res != null) {
				for (int i = 0; i < res.getNumPlan(); i++) {
					for (int j = 0; j < res.getPlan(i).getNumRoutes(); j++) {
						ObjectProxy proxy=new ObjectProxy(res.getPlan(i));
						proxy.setLabel("1");
						RouteObject obj=new RouteObject(proxy);
						owner.result.put(i,obj);
					}
				}
			}else {
				MscLogger.log("MapSearch",":没有搜索到步行路线,MKWalkingRouteResult对象为空");
			}
			ScriptBridge.startThread(owner.context,owner.listener, 18, null, true);
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logAtLevel("MapSearch",":步行线路的搜索出现异常，可能搜索对象MKSearch为空","E");
		}
	}

}
