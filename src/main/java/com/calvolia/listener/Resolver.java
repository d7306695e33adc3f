/*
 * Contract that processes an integer state with a receiver and argument, returning an object.
 */
package com.calvolia.listener;

public interface Resolver {
	Object process(int state, Object receicer, Object arg);
}
