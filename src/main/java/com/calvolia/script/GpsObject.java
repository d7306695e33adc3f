/*
 * Script-facing GPS object that sends each operation to the platform through
 * PlatformUtil.getIntProperty with a string command, then turns the answer into a script value.
 * Entries registered with arity -1 act as properties that read readings such as longitude or
 * speed. start returns 0 on success and -1 otherwise. Id 220004 stores a script callback together
 * with a target created by ScriptBridge.runtime.processSrc, and processBack forwards platform
 * notifications to that target as event 6.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;

class GpsObject extends com.a.b.b.e implements com.calvolia.listener.BackProcessor{

	public final static  com.a.b.b.e PROTOTYPE = new com.a.b.b.e(OBJECT_PROTOTYPE).addNative("start", 220001,0).addNative("stop", 220002,
			0).addNative("onStateChange", 220003, -1)
			.addNative("longitude", 220005, -1)
			.addNative("latitude", 220006, -1)
			.addNative("altitudes", 220008, -1)
			.addNative("online", 220011, -1).addNative("speed",220010,-1)
			.addNative("horinontalAccuracy", 220007, -1)
			.addNative("verticalAccuracy", 220009, -1)
			.addNative("opened", 220012, -1);
	
	
	/**
	 * Set through id 220004 and returned by id 220003. While it is null, fireCallback does
	 * nothing.
	 */
	private com.a.b.b.c_2 callback = null;
	private Object callbackTarget = null;
	

	public GpsObject() {
		super(PROTOTYPE);
		// A null target with "initGPS" asks the platform to initialise GPS, and the result is
		// discarded.
		PlatformUtil.getIntProperty(null, "initGPS");	
	}
	
	void fireCallback(){
		if(callback!=null){
			// Builds a fresh VM stack for the call: slots 0 and 1 hold the callback target and
			// slot 2 holds the function itself.
			final com.a.b.b.f temp = new com.a.b.b.f();
			temp.a(0, callbackTarget);
			temp.a(1, callbackTarget);
			temp.a(2, callback);
			callback.a(temp, 1, 0);
		}
	}

	public void evalNative(int id, com.a.b.b.f vm, int base, int varCount) {
		switch (id) {
		case 220000:
			break;
		case 220001: {
			// The result is compared as a string, so both Integer 0 and "0" count as success.
			// Anything else, including null (which becomes "null"), yields -1.
			String result = String.valueOf(PlatformUtil.getIntProperty(this, "start"));
			if("0".equals(result)){
				vm.a(base, 0d);
				MscLogger.log("MSC LOG", "gps start successful");
			}else{
				vm.a(base, -1d);
				MscLogger.log("MSC LOG", "gps start faild");
			}
			break;
		}
		case 220002: {
			PlatformUtil.getIntProperty(this,"stop");
			break;
		}
		case 220003: {
			vm.a(base, callback);
			break;
		}
		case 220004: {
			callbackTarget = ScriptBridge.runtime.processSrc((byte)'*', null, null, this, null);
			callback = (com.a.b.b.c_2) vm.e(base);
			break;
		}
		case 220005:{
			// Each reading arrives as a string. Null is passed to the script as null, otherwise
			// the string is parsed, so a non-numeric value throws NumberFormatException.
			Object value = PlatformUtil.getIntProperty(null, "longitude");
			if(value==null)
				vm.a(base, null);
			else 
				vm.a(base, Double.parseDouble((String)value));
			break;
		}
		case 220006:{
			Object value = PlatformUtil.getIntProperty(null, "latitude");
			if(value==null)
				vm.a(base, null);
			else 
				vm.a(base, Double.parseDouble((String)value));
			break;
		}
		case 220007:{
			Object value = PlatformUtil.getIntProperty(null, "horinontalAccuracy");
			if(value==null)
				vm.a(base, null);
			else 
				vm.a(base, Double.parseDouble((String)value));
			break;
		}
		case 220008:{
			Object value = PlatformUtil.getIntProperty(null, "altitudes");
			if(value==null)
				vm.a(base, null);
			else 
				vm.a(base, Double.parseDouble((String)value));
			break;
		}
		case 220009:{
			Object value = PlatformUtil.getIntProperty(null, "verticalAccuracy");
			if(value==null)
				vm.a(base, null);
			else 
				vm.a(base, Double.parseDouble((String)value));
			break;
		}
		case 220010:{
			Object value = PlatformUtil.getIntProperty(null, "speed");
			if(value==null)
				vm.a(base, null);
			else 
				vm.a(base, Double.parseDouble((String)value));
			break;
		}
		case 220011:{
			// A missing value counts as offline, and only the exact string "true" counts as
			// online.
			String value = (String) PlatformUtil.getIntProperty(null, "online");
			if(value!=null)
				vm.a(base, "true".equals(value));
			else 
				vm.a(base, false);
			break;
		}
		case 220012:{
			// The platform key here is "isopened". Because the literal is the receiver of equals,
			// a null result gives false.
			Object value = PlatformUtil.getIntProperty(null, "isopened");
			vm.a(base, "true".equals(value));
			break;
		}
		default:
			super.evalNative(id, vm, base, varCount);
			break;
		}
	}
	public String toString(){
		return "[object GPS]";
	}
	
	/**
	 * Platform callback; only a null result is forwarded to the script as event 6.
	 */
	public Object processBack(Object result) {
		if(result==null){
			MscLogger.logDebug("gps callback");
			ScriptBridge.createNativeCall(callbackTarget, this, 6,null);
		}
		return null;
	}
}
