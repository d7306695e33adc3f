/*
 * Lets scripts load a class by name and call a fixed set of its methods by reflection through
 * PlatformUtil. The load entry must succeed first; until then init, uninit, processMessage and
 * processMessageEx leave the result slot untouched. init and uninit turn the returned value into
 * an int. The two message calls copy a returned String array into a script array, or return null
 * when it is null or empty.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.runtime.StringUtil;

public class ScriptLibrary extends com.a.b.b.e {

	final public static com.a.b.b.e PROTOTYPE = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE)
			.addNative("init", 360002, 0)
			.addNative("load", 360001, 1)
			.addNative("processMessage", 360004, 2)
			.addNative("uninit", 360003, 0)
			.addNative("processMessageEx", 360005, 1);
	

	/**
	 * Holds the instance from the most recent load and is replaced on every load call.
	 */
	Object library = null;
	
	public ScriptLibrary() {
		super(PROTOTYPE);
	}
	
	public void loadLibrary(String name){
		 library = PlatformUtil.createInstance(name, new Class[0],new Object[0]);
	}
	
	
	public void evalNative(int id, com.a.b.b.f vm, int base, int varCount) {
		
		switch (id) {
		
		case 360001:{
			loadLibrary(vm.f(base + 2));
			if(library!=null){
				vm.a(base, true);
			}else{
				vm.a(base, false);
			}
			break;
		}
			
		case 360002:{
			if(library!=null){
				Object recive = PlatformUtil.invokeMethod(library, "initialize", null, null);
				if(recive!=null){
					try {
						// Non-string results go through String.valueOf. For example, a returned
						// Integer 3 gives "3" and then 3, while text that fails to parse gives -1.
						// A null return leaves the result slot unset.
						vm.a(base, StringUtil.parseIntOrDefault(String.valueOf(recive), -1));
					} catch (Exception e) {
						vm.a(base, -1);
					}
				}
			}
			break;
		}
			
		case 360003:{
			if(library!=null){
				Object recive = PlatformUtil.invokeMethod(library, "dispose", null, null);
				if(recive!=null){
					try {
						vm.a(base, StringUtil.parseIntOrDefault(String.valueOf(recive), -1));
					} catch (Exception e) {
						vm.a(base, -1);
					}
				}
			}
			break;
		}
			
		case 360004: {
			int num = vm.b(base+2);
			String type = vm.f(base+3);
			if(library!=null){
				// The reflective lookup uses the parameter types (int, String), and the int is
				// boxed for the call.
				String[] result = (String[]) PlatformUtil.invokeMethod(library, "processMessage", new Class[]{Integer.TYPE, type.getClass()}, new Object[]{PlatformUtil.boxIntIdentity(num), type});
				if(result!=null&&result.length>0){
					com.a.b.b.f value = new com.a.b.b.f();
					for(int i=0;i<result.length;i++){
						value.a(i, result[i]);
					}
					vm.a(base, value);
				}else{
					vm.a(base, null);
				}
			}
		}
			break;
		case 360005: {
			if(library!=null){
				// Every script argument, from slot base+2 onward, is read as a string. For
				// example, processMessageEx("a","b") gives varCount 2 and args {"a","b"}.
				String[] args = new String[varCount];
				for(int i=0;i<varCount;i++){
					String string = vm.f(base+2+i);
					args[i] = string;
				}
				// The array is wrapped in an outer array so that reflection passes it as the
				// single String[] parameter, not as separate arguments.
				String[] result = (String[]) PlatformUtil.invokeMethod(library, "processMessageEx", new Class[]{args.getClass()}, new String[][]{args});
				if(result!=null&&result.length>0){
					com.a.b.b.f value = new com.a.b.b.f();
					for(int i=0;i<result.length;i++){
						value.a(i, result[i]);
					}
					vm.a(base, value);
				}else{
					vm.a(base, null);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	public String toString() {
		return "[object Library]";
	}
}
