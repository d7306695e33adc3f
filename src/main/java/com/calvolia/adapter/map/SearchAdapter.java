/*
 * Starts Baidu map searches for routes and points of interest on behalf of scripts. Each search
 * method replaces result with a new empty object, starts the MKSearch request, and returns that
 * object at once. SearchResultListener later fills owner.result and notifies the script listener
 * that dispatch recorded. dispatch unpacks the script's argument array, stores the listener and
 * calls the matching search.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKSearch;
import com.calvolia.runtime.StringUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.script.MapPosition;
import com.calvolia.script.SearchObject;
import com.calvolia.widget.MapPoint;
import com.a.b.b.f;

public class SearchAdapter{
	public f result;
	public Object context;
	SearchObject listener;
	private MKSearch search=new MKSearch();
	
	public SearchAdapter() {
		// The listener holds this adapter, so every callback writes into whichever result object
		// is current when it arrives.
		search.init(BaiduMapView.mapManager,new SearchResultListener(this));
	}
	/**
	 * @param startPoint 路线的起点
	 * @param endPoint 路线的端点
	 * @param mode 交通方式
	 * @param city 城市名称
	 * @return 查询结果
	 */
	public f searchRoute(MapPoint startPoint, MapPoint endPoint, String mode, String city) {
		
		result = new f();
		try{
			
			MKPlanNode start=new MKPlanNode();
			MKPlanNode end=new MKPlanNode();
			
			if (startPoint != null) {
				double lat=Double.parseDouble(startPoint.getLatitude());
				double lon=Double.parseDouble(startPoint.getLongitude());
				// Degrees are scaled by 1e6 and truncated to an int, so 39.9150009 becomes
				// 39915000. A null point leaves pt unset on that node.
				start.pt=new GeoPoint((int) (lat*1e6), (int) (lon*1e6));
			}
			
			if (endPoint != null) {
				double lat=Double.parseDouble(endPoint.getLatitude());
				double lon=Double.parseDouble(endPoint.getLongitude());
				end.pt=new GeoPoint((int) (lat*1e6), (int) (lon*1e6));
			}
			
			// Mode "1" walks, "2" drives and "3" searches transit within city. Any other mode
			// starts no search and returns the empty result.
			if (StringUtil.equalsString(mode, "1")) {//步行
				search.walkingSearch(null, start, null, end);
			}else if (StringUtil.equalsString(mode, "2")) {//自驾
				search.drivingSearch(null, start, null, end);
			}else if (StringUtil.equalsString(mode, "3")) {//公交
				search.transitSearch(city, start, end);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public f searchNearby(MapPosition mapPosition, String range, String keyword,
			String direction) {
		
		result = new f();	
		double g=Double.parseDouble(((MapPoint)mapPosition.handle).getLatitude());
		double l=Double.parseDouble(((MapPoint)mapPosition.handle).getLongitude());
		GeoPoint geo=new GeoPoint((int)(g*1e6), (int)(l*1e6));
		// A range that cannot be parsed as an int becomes 0.
		int rangeInInt=StringUtil.parseIntOrDefault(range, 0);
		search.poiSearchNearBy(keyword, geo, rangeInInt);
		return result;
		
	}
	
	public f searchInCity(String city,String poiName){
		
		result = new f();
		search.poiSearchInCity(city, poiName);
		
		return result;
		
	}
	
	
	/**
	 * Argument layouts: searchPosition is [city, poiName, listener]. searchRoute is [start, end,
	 * mode, city, listener]. searchPositionInRegion is [position, range, keyword, direction,
	 * listener]. Any other priority does nothing.
	 */
	public void dispatch(BackProcessor processor, String priority, int method, Object arguments) {
		
		// listener changes only when the expected slot holds a SearchObject; otherwise the earlier
		// listener keeps receiving notifications.
		if(priority.equals("searchPosition")){
			if(((Object[])arguments)[2] instanceof SearchObject)
				listener = (SearchObject)((Object[])arguments)[2];
			searchInCity((String)((Object[])arguments)[0],(String)((Object[])arguments)[1]);
		}else if (priority.equals("searchRoute")){
			if(((Object[])arguments)[4] instanceof SearchObject)
				listener = (SearchObject)((Object[])arguments)[4];
			// The route search runs only when both ends are MapPosition values; otherwise no
			// search is started.
			if(((Object[])arguments)[0] instanceof MapPosition && ((Object[])arguments)[1] instanceof MapPosition){
				MapPosition start = (MapPosition)((Object[])arguments)[0];
				MapPosition end = (MapPosition)((Object[])arguments)[1];
				searchRoute((MapPoint)start.handle, (MapPoint)end.handle, (String)((Object[])arguments)[2], (String)((Object[])arguments)[3]);
			}
		}else if (priority.equals("searchPositionInRegion")){
			if(((Object[])arguments)[4] instanceof SearchObject)
				listener = (SearchObject)((Object[])arguments)[4];
			if(((Object[])arguments)[0] instanceof MapPosition)
				searchNearby((MapPosition)(((Object[])arguments)[0]), (String)((Object[])arguments)[1], (String)((Object[])arguments)[2], (String)((Object[])arguments)[3]);
		}
	}
}
