/*
 * Script object for phone calls that tracks a call state of 0, 1 or 2 for scripts to read. It
 * starts calls through a platform callback and updates the state when the platform answers through
 * processBack. processBack then makes a native call on the stored handle so script handlers see
 * the change.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;

/**
 * 所有API：
 * onStateChange
 * state
 * call
 * disconnect
 */
public class CallManagerObject extends e implements BackProcessor {

	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("onStateChange", 230001, -1)
		.addNative("state", 230003, -1)
		.addNative("call", 230004, 1)
		.addNative("disconnect", 230005, 0);
	
	/** 回调句柄 */
	private Object callHandle = null;
	/** 当前拨打电话状态(0:挂断电话 1:拨打电话 2:接通电话) */
	private int callState = 0;
	/** 当前拨打电话状态改变的Handler */
	private c_2 stateHandler = null;
	
	public CallManagerObject() {
		super(PROTOTYPE);
		callState = 0;
		// 初始化拨打电话
		PlatformUtil.processBackCallback(null, "initCall", null);
	}
	
	/**
	 * 电话状态改变的回调
	 */
	protected void notifyStateChange(){
		if(stateHandler != null){
			f args = new f();
			args.a(0, callHandle);
			args.a(1, callHandle);
			args.a(2, stateHandler);
			stateHandler.a(args, 1, 0);
		}
	}
	
	public void evalNative(int name, f param, int jsIndex, int argc) {
		switch (name) {
			case 230000:
				break;
			case 230001:
				param.a(jsIndex, stateHandler);
				break;
			case 230002:
				// Gets a callback handle from the runtime, with this object as the processor, and
				// stores the value at jsIndex as the state-change handler.
				callHandle = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
				stateHandler = (c_2) param.e(jsIndex);
				break;
			case 230003:
				param.a(jsIndex, (double) callState);
				break;
			case 230004:
				String number = param.f(jsIndex + 2);
				// The state becomes 1 as soon as the call is requested, before the platform
				// answers.
				callState = 1;
				PlatformUtil.processBackCallback(this, "call", number);
				break;
			case 230005:
				param.a(jsIndex, -1.0);
				break;
			default:
				super.evalNative(name, param, jsIndex, argc);
		}
	}

	/** 拨打电话回调 */
	public Object processBack(Object handle) {
		// Only the strings "2" and "0" change the state. Any other value leaves it unchanged but
		// still triggers the native call.
		if("2".equals(handle)){
			callState = 2;
		}
		else if("0".equals(handle)){
			callState = 0;
		}
		//得到回调句柄后，触发拨打电话状态改变Handler
		ScriptBridge.createNativeCall(callHandle, this, 9, null);
		return null;
	}
	
	/** 获取对象字符串表达形式 */
	public String toString() {
		return "[object " + "CallManager" + "]";
	}
}
