/*
 * Base script node with a textContent entry in its prototype; evalNative handles no op itself and
 * passes every one to the superclass. Subclasses can supply their own prototype through the second
 * constructor.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

class Node extends e{
	public static final e NODE_PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("textContent", 92001, -1);
	
	protected Node parent = null;
	public Node() {
		super(NODE_PROTOTYPE);
	}
	
	public Node(e prototype) {
		super(prototype);
	}
	
	protected XmlElement listener = null;
	/**
	 * Returns this so the listener can be attached while the node is being built.
	 */
	public Node withListener(XmlElement l) {
		listener = l;
		return this;
	}
	
	public void evalNative(int op, f frame, int bp, int argCount) {
		switch(op) {
		default: super.evalNative(op, frame, bp, argCount);
		}
	}
	
	protected Object userData;
	
	public String toString() {
		return "[object Node]";
	}
}
