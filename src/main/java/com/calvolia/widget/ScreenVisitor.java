package com.calvolia.widget;

public interface ScreenVisitor {

	/**
	 * Receives one StyledView for each visit.
	 */
	void visit(StyledView component);

}
