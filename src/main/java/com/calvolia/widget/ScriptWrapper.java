/*
 * Adapts a RouteSegment, built from a document and a y value, to the Dispatcher interface. invoke
 * forwards its arguments unchanged, and setCode appends code through appendArrival.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Dispatcher;

public class ScriptWrapper implements Dispatcher {

	private com.calvolia.adapter.map.RouteSegment m_routeSeg;
	
	public ScriptWrapper(Object xmlDoc, int y){
		m_routeSeg = new com.calvolia.adapter.map.RouteSegment(xmlDoc, y);
	}

	public Object invoke(BackProcessor processor, String method, int messageId, Object param) {
		return m_routeSeg.invoke(processor, method, messageId, param);
	}
	
	public void setCode(String code){
		m_routeSeg.appendArrival(code);
	}

}
