/*
 * Wraps a Bound sensor reader as a script object whose prototype maps watch, cancel, onChanged,
 * xAxis, yAxis and zAxis to native ids. evalNative starts or stops the reader, returns the current
 * axis values as Integers, and reads or sets onChanged. Setting onChanged also records the window
 * from ScriptBridge.runtime.processSrc, which later callbacks target. The Bound receives this
 * object, and changes reach script through the static callback or through onChanged().
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.c_2;
import com.a.b.b.f;
import com.a.b.b.e;
import com.calvolia.adapter.sensor.Bound;
import com.calvolia.script.ScriptBridge;

public class DHS_Senser extends e {
	
	final public static int ID_INIT = 540000;
	
	final public static int ID_WATCH = 540001;	

	final public static int ID_REMOVE = 540002;
	
	final public static int ID_ONCHANGED = 540003;
	
	final public static int ID_SET_ONCHANGED = 540004;
	
	final public static int ID_XA= 540005;	

	final public static int ID_YA = 540007;	

	final public static int ID_ZA = 540008;	
		
	public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
	.addNative("watch", ID_WATCH, 0)
	.addNative("cancel", ID_REMOVE, 0)
	.addNative("onChanged",ID_ONCHANGED,-1)
	.addNative("xAxis",ID_XA,-1)	
	.addNative("yAxis",ID_YA,-1)	
	.addNative("zAxis",ID_ZA,-1);	
	
	Object window;
	c_2 onChanged = null;	
		
	public DHS_Senser() {
		super(_PROTOTYPE);
	}	
	
	/**
	 * Field initializers run after the super constructor, so Bound receives an object whose
	 * prototype is already set.
	 */
	Bound mDhsenser = new Bound(this);
	public static void callback(DHS_Senser senser) {
		if (senser.onChanged != null) {
			ScriptBridge.createNativeCall(senser.window, senser, 27,
					senser);
		}
	}
	   
	@Override
	public void evalNative(int id, f args, int beginIndex, int endIndex) {
		switch(id){
		case ID_WATCH:{
			boolean isTrue = mDhsenser.start();					
			args.put(beginIndex, isTrue);
		}
			break;
		case ID_REMOVE:
			boolean isTrue = mDhsenser.stop();					
			args.put(beginIndex, isTrue);
			break;
		case ID_ONCHANGED:
			args.put(beginIndex, this.onChanged);
			break;
		case ID_SET_ONCHANGED:
			// The window is captured in the same step that sets onChanged, so callbacks guarded by
			// onChanged != null have a window to target.
			window = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
			this.onChanged = (c_2) args.getObject(beginIndex);
			break;
		case ID_XA:
			args.put(beginIndex, Integer.valueOf(mDhsenser.getX()));
			break;
		case ID_YA:
			args.put(beginIndex, Integer.valueOf(mDhsenser.getY()));
			break;
		case ID_ZA:
			args.put(beginIndex, Integer.valueOf(mDhsenser.getZ()));
			break;	
		default:
			super.evalNative(id, args, beginIndex, endIndex);
			break;
		
		}
	}
	
	public void onChanged() {
		if (onChanged != null) {
			f args=new f();
			args.put(0, window);
			args.put(1, window);
			args.put(2, onChanged);
			// Slots 0 and 1 hold the window, 2 the callback and 3 this sensor object.
			args.put(3, this);
			onChanged.invoke(args, 1, 1);
		}
	}
}
