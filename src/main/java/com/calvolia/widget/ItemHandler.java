/*
 * Groups layout refresh, byte event dispatch and page event filtering calls.
 */
package com.calvolia.widget;

public interface ItemHandler {
	void refreshLayout();
	void dispatchEvent(byte event);
	boolean filterEvent(boolean joined, Page page);


}
