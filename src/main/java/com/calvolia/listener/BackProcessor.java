/*
 * Callback that takes one object and returns a processed result object.
 */
package com.calvolia.listener;

public interface BackProcessor {
	Object processBack(Object o);
}
