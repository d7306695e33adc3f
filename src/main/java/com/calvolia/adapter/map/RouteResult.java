/*
 * Splits a Baidu route plan into a numbered series of script segment objects and answers script
 * queries about the plan by name through invoke. The constructor parses right away, so routes is
 * complete before the object is handed out. A driving or walking plan gives one entry per step. A
 * transit plan interleaves walking routes with transit lines and attaches their stops. Keys run
 * from 0 upward without gaps.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Dispatcher;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.MapPosition;
import com.calvolia.script.RouteItemObject;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.ScriptWrapper;
import com.a.b.b.f;

public class RouteResult implements Dispatcher{
	private String mode="";
	private String distance;
	private String description="";
	/**
	 * For a driving or walking plan, parseRoutes overwrites this with each MKRoute it visits, so
	 * getPlan then returns the last route visited.
	 */
	private Object plan;
	private boolean arrived;
	private f routes;
	public String routeId;
	
	public RouteResult(Object plan) {
			this.plan=plan;
			routes=new f();
			routeId="route_"+System.currentTimeMillis();
			parseRoutes();
	}
	
	/**
	 * 把路线方案拆分为路段对象，依次放入 routes
	 */
	private void parseRoutes() {
		
		if(plan instanceof MKRoutePlan){
			MKRoutePlan routePlan=(MKRoutePlan) this.plan;
			distance=routePlan.getDistance()+"";
			int routesCount=routePlan.getNumRoutes();
			int num=0;
			for (int i = 0; i < routesCount; ++i) {
				MKRoute route = routePlan.getRoute(i);
				plan=route;
				int type = route.getRouteType();
				int stepsCount=route.getNumSteps();
				for(int j=0;j<stepsCount;++j){
					// The check runs before the next step is read, so the arrival step itself is
					// kept, and the return ends both loops. For steps A, B, 到达终点, C the entries
					// are 0:A, 1:B, 2:到达终点; C and any later routes are dropped.
					if (arrived) {
						return;
					}
					MKStep step = route.getStep(j);
					String detail = step.getContent();
					if (StringUtil.isEqual(detail, "到达终点")) {
						arrived = true;
					}
					ScriptWrapper wrapper=new ScriptWrapper(step, type);
					RouteItemObject object=new RouteItemObject(wrapper);
					routes.put(num++,object);	
				}
			}
		}
		else if(plan instanceof MKTransitRoutePlan){
			MKTransitRoutePlan transitRoutePlan=(MKTransitRoutePlan) this.plan;
			distance=transitRoutePlan.getDistance()+"";
			description=transitRoutePlan.getContent();
			
			int routes_num=transitRoutePlan.getNumRoute();
			int lines_num=transitRoutePlan.getNumLines();
			
			// Routes and lines are taken in pairs by index, and the longer list sets the number of
			// passes.
			int count=Math.max(routes_num, lines_num);
			boolean routeFirst=false;
			// If the first route has index 0, the plan starts on foot, so each pass adds its route
			// before its line; otherwise the line comes first. With 3 routes, 2 lines and
			// routeFirst, the order is R0, L0, R1, L1, R2 under ids 0 to 4.
			MKRoute r=transitRoutePlan.getRoute(0);
			if(r!=null){
				int i=r.getIndex();
				routeFirst=(i==0)?true:false;
			}
			
			int id=0;
			for(int i=0;i<count;++i){
				
				MKRoute route=null;
				MKLine line=null;
				
				RouteItemObject routeObj=null;
				RouteItemObject lineObj=null;
				ScriptWrapper routeWrapper=null;
				ScriptWrapper lineWrapper=null;
				
				if(routeFirst){
					if(i<routes_num){
						route=transitRoutePlan.getRoute(i);
						routeWrapper=new ScriptWrapper(route, -1);
						routeObj=new RouteItemObject(routeWrapper);
						routes.put(id++,routeObj);
					}
					if(i<lines_num){
						line=transitRoutePlan.getLine(i);
						lineWrapper=new ScriptWrapper(line, -1);
						lineObj=new RouteItemObject(lineWrapper);
						routes.put(id++,lineObj);
					}
				}else{
					if(i<lines_num){
						line=transitRoutePlan.getLine(i);
						lineWrapper=new ScriptWrapper(line, -1);
						lineObj=new RouteItemObject(lineWrapper);
						routes.put(id++,lineObj);
					}
					if(i<routes_num){
						route=transitRoutePlan.getRoute(i);
						routeWrapper=new ScriptWrapper(route, -1);
						routeObj=new RouteItemObject(routeWrapper);
						routes.put(id++,routeObj);
					}
				}
				
				String onStop=null;
				String offStop=null;
				MapPosition onStopPos=null;
				MapPosition offStopPos=null;
				
				// Stop data comes only from this pass's line. Once i reaches lines_num, line stays
				// null and the route gets no code or position.
				if(line!=null){
					MKPoiInfo getOnStop=line.getGetOnStop();
					if(getOnStop!=null){
						onStop=getOnStop.name;
						GeoPoint geo=getOnStop.pt;
						if(geo!=null){
							// E6 integers are divided by the float 1e6f, so 116404000 becomes
							// "116.404".
							String lon=geo.getLongitudeE6()/1e6f+"";
							String lat=geo.getLatitudeE6()/1e6f+"";
							MapPoint mapPoint =new MapPoint(lon, lat);
							mapPoint.setCaption(getOnStop.name);
							onStopPos=new MapPosition(mapPoint);
						}
					}
					MKPoiInfo getOffStop=line.getGetOffStop();
					if(getOffStop!=null){
						offStop=getOffStop.name;
						GeoPoint geo=getOffStop.pt;
						if(geo!=null){
							String lon=geo.getLongitudeE6()/1e6f+"";
							String lat=geo.getLatitudeE6()/1e6f+"";
							MapPoint mapPoint =new MapPoint(lon, lat);
							mapPoint.setCaption(getOffStop.name);
							offStopPos=new MapPosition(mapPoint);
						}
					}
					
				}
				// The walking route is labelled with, and placed at, the boarding stop of the same
				// pass's line. The line itself gets its alighting stop.
				if(routeWrapper!=null&& !StringUtil.isEmpty(onStop)){
					routeWrapper.setCode(onStop);
				}
				if(routeObj!=null&& onStopPos!=null){
					routeObj.setPosition(onStopPos);
				}
				if(lineWrapper!=null){
					if(!StringUtil.isEmpty(offStop)){
						lineWrapper.setCode(offStop);
					}
				}else if(routeWrapper!=null){
					if(StringUtil.isEmpty(onStop)){
						routeWrapper.setCode(onStop);
					}
				}
				if(lineObj!=null&&offStopPos!=null){
					lineObj.setPosition(offStopPos);
				}
				
			}
			
			
		}
		
	}

	@Override
	public Object invoke(BackProcessor processor, String method, int z, Object arguments) {
		// Script property lookup by name. range returns the plan distance, routeTime always
		// returns null, and any unknown name returns null. mode stays empty until setMode is
		// called.
		if(StringUtil.isEqual(method, "mode")){
			return mode;
		}else if(StringUtil.isEqual(method, "description")){
			return description;
		}else if(StringUtil.isEqual(method, "range")){
			return distance;
		}else if(StringUtil.isEqual(method, "routeTime")){
			return null;
		}else if(StringUtil.isEqual(method, "getRoutesTraffic")){
			return this.routes;
		}
		return null;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Object getPlan() {
		return plan;
	}

	public f getRoutes() {
		return routes;
	}

	public String getMode() {
		return mode;
	}
	
	
		
}
