/*
 * Wraps data in a RouteResult and forwards to it: invoke passes calls straight through, the label
 * maps to the adapter's mode, the title to its route id and getData to its plan. The result field
 * is filled once, at construction.
 */
package com.calvolia.widget;

import com.calvolia.adapter.map.RouteResult;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Dispatcher;

/**
 * Proxy delegating to a wrapped route result adapter.
 */
public class ObjectProxy implements Dispatcher{
	public com.a.b.b.f result;
	private RouteResult adapter;
	
	public ObjectProxy(Object data){
		adapter=new RouteResult(data);
		result=adapter.getRoutes();
	}
	
	public Object getData(){
		return adapter.getPlan();
	}
	
	@Override
	public Object invoke(BackProcessor backProcessor, String methodName, int  param, Object data) {
		return adapter.invoke(backProcessor, methodName, param, data);
	}
	
	public void setLabel (String label){
		adapter.setMode(label);
	}
	public String getLabel (){
	 return adapter.getMode();
	}
	
	public String getTitle (){
		return adapter.getRouteId();
	}
}
