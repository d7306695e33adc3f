/*
 * Runs the camera owner's native call with code 7 on a separate thread, using the owner's context.
 */
package com.calvolia.script;

class ScopeThread extends Thread {
	final CameraObject owner;
	final Object args;
	ScopeThread(CameraObject owner, Object args) {
		this.owner = owner;
		this.args = args;
	}
	
	public void run() {
		ScriptBridge.createNativeCall(owner.context, owner, 7, args);
	}
}
