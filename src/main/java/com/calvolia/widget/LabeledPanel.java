package com.calvolia.widget;

public class LabeledPanel extends ScrollLayout {
	
	public AbstractComponent labelComponent = null;

	/**
	 * Only forwards the size. labelComponent stays null until set.
	 */
	public LabeledPanel(int width, int height) {
		super(width, height);
	}

}
