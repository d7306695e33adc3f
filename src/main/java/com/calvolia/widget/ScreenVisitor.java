package com.calvolia.widget;

public interface ScreenVisitor {

	/**
	 * Receives one LayoutParent for each visit.
	 */
	void onVisit(LayoutParent component);

}
