/*
 * Callback that maps a key and a parameter to a computed value.
 */
package io.dcloud.core;

public interface KeyValueHandler {

	Object onValue(String key, Object param);
}
