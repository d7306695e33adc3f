/*
 * Handles a result object tagged with an integer code and returns a value.
 */
package io.dcloud.core;

public interface ResultHandler {
	
	Object handle(int code, Object result);
}
