package com.calvolia.widget;

/**
 * An element that lays itself out again on request.
 */
public interface Lifecycle {
	void refreshLayout();
}
