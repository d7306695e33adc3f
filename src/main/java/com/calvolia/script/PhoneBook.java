/*
 * Lets scripts register an onclick handler that fireClick calls with a name and a value. Each
 * constructor stores a processSrc object wrapping the new instance as source and makes that
 * instance the static instance, so the most recently built PhoneBook wins.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.dhs.DHS_DataSet;

public class PhoneBook extends e {
	protected static PhoneBook instance;
	public static final e PHONEBOOK_PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("dataset", 560001, -1)
		.addNative("item", 560005, -1)
		.addNative("onclick", 560003, -1);
	
	public c_2 onclick = null;
	protected Object source = null;
	public PhoneBook(){
		super(DHS_DataSet._PROTOTYPE);
		source = ScriptBridge.runtime.processSrc((byte)42, null, null, this, null);
		instance = this;
	}

	/**
	 * Does nothing without a handler; slots 0 and 1 get source, slot 2 the handler, then name and
	 * value.
	 */
	public void fireClick(Object name, String value) {
		if(onclick != null) {
			f frame = new f();
			frame.a(0, source);
			frame.a(1, source);
			frame.a(2, onclick);
			frame.a(3, name);
			frame.a(4, value);
			onclick.a(frame, 1, 2);
		}
	}
	/**
	 * There is no call to the superclass, so 560005 and every other op, including 560001, do
	 * nothing.
	 */
	public void evalNative(int op, f frame, int bp, int argCount) {
		switch(op) {
		case 560003:
			frame.a(bp, onclick);
			return;
		case 560004:
			// A value that is not a c_2 makes this cast throw ClassCastException.
			onclick = (c_2)frame.e(bp);
			return;
		case 560005:
			//do nothing
		}
		
	}
	public String toString() {
		return "[object PhoneBook]";
	}
}
