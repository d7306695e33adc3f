/*
 * Contract that maps a string value to a byte code and describes itself.
 */
package com.calvolia.listener;

public interface ValueCodec {
	byte acceptValue(String v);
	String describe();
}
