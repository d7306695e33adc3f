/*
 * Callbacks given a label with its previous and current string value.
 */
package com.calvolia.adapter;

public interface StringEventListener {
	public boolean shouldAccept(String label, String prevValue, String currentValue);

	public void onChange(String label, String prevValue, String currentValue);
}
