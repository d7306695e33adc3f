/*
 * Describes one piece of a route for scripts: a walking or driving MKRoute, a transit MKLine, or
 * an MKStep. The constructor picks a mode code and builds a Chinese description, invoke returns
 * the fields by name, and appendArrival adds the destination. The codes "1" walking, "2" driving
 * and "3" transit match the mode strings SearchAdapter.searchRoute accepts.
 */
package com.calvolia.adapter.map;

import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKStep;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Dispatcher;
import com.calvolia.runtime.StringUtil;

public class RouteSegment implements Dispatcher{
	
	private String mode="";
	private String range;
	private String lineName="";
	private String station="";
	private String stationCount="";
	private StringBuffer description;
	private Object source;
	
	public RouteSegment(Object source,int routeType) {
		this.source=source;
		this.description=new StringBuffer("");
		if (this.source instanceof MKRoute) {
			MKRoute route=(MKRoute) this.source;
			int type=route.getRouteType();
			// Route type 2 gives mode "1" with a 步行 prefix, and type 1 gives "2"; any other type
			// leaves mode empty. A 350-metre walking leg reads "步行350米,". range stays null for
			// non-MKRoute sources.
			if(type==2){
				mode="1";
				description.append("步行");
			}else if(type==1){
				mode="2";
			}
			range=route.getDistance()+"";
			description.append(range).append("米").append(",");
			
		}else if(this.source instanceof MKLine){
			MKLine line=(MKLine) this.source;
			mode="3";
			lineName=line.getTitle();
			stationCount=String .valueOf(line.getNumViaStops());
			if(!StringUtil.isEmpty(lineName)){
				description.append("乘坐").append(lineName);
			}
			// String.valueOf of an int is never empty, so this always appends. A line titled X
			// with 5 stops gives "乘坐X,经过5站,".
			if(!StringUtil.isEmpty(stationCount)){
				description.append(",经过").append(stationCount).append("站").append(",");
			}
		}else if(this.source instanceof MKStep){
			MKStep step=(MKStep) this.source;
			// A negative routeType leaves mode empty.
			if(routeType>=0){
				if(routeType==2){
					mode="1";
				}else if(routeType==1){
					mode="2";
				}
			}
			description.append(step.getContent());
		}
	}
	
	@Override
	public Object invoke(BackProcessor processor, String method, int z, Object arguments) {
		if(StringUtil.isEqual(method, "mode")){
			return mode;
		}else if(StringUtil.isEqual(method, "description")){
			return description!=null?description.toString():null;
		}else if(StringUtil.isEqual(method, "traffic")){
			return lineName;
		}else if(StringUtil.isEqual(method, "range")){
			return range;
		}else if(StringUtil.isEqual(method, "station")){
			return station;
		}else if(StringUtil.isEqual(method, "stationCount")){
			return stationCount;
		}
		return null;
	}

	public void appendArrival(String title) {
		// Title A appends "到达A站" and sets station to "A站". A null or empty title appends "到达终点站"
		// and leaves station unchanged.
		description.append("到达");
		if(!StringUtil.isEmpty(title)){
			this.station=title+"站";
			description.append(station);
		}else {
			description.append("终点站");
		}
	}

}
