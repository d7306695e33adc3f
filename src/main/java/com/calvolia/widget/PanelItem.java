package com.calvolia.widget;

/**
 * A row of a dialog frame (its buttons): the frame selects the children under a moving touch.
 */
public class PanelItem extends WidgetContainer {
	public PanelItem(int w, int h) {
		super(w, h);
	}
}
