/*
 * Forwards script updates on a table to a target control through ScriptHelper. Native id 57 passes
 * the index from stack.b(bp) to setControlIndex, and a numeric-key set passes that key and the
 * value to setControlValue.
 */
package com.calvolia.script;

import com.a.b.b.f;

public class ScriptBridgeTable extends f {

	public ScriptBridgeTable(Object target) {
		this.target = target;
	}
	public Object target = null;

	public void evalNative(int funcId, f stack, int bp, int stackSize) {

		switch (funcId) {
		case 57:
			int index = stack.b(bp);
			ScriptHelper.setControlIndex(target, index);
			break;
		}
		super.evalNative(funcId, stack, bp, stackSize);
	}
	
	public void vmSetOperation(f stack, int parameterBp,
	                                    int valueBp) {
		// The inherited set runs before the control update, and id 57 also falls through to the
		// base evalNative.
		super.vmSetOperation(stack, parameterBp, valueBp);
		if (stack.h(parameterBp)) { //is a number
			int num = stack.b(parameterBp);
			
			ScriptHelper.setControlValue(target, num, stack.e(valueBp));
		}
	}
	
}
