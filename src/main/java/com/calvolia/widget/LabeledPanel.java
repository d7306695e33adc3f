package com.calvolia.widget;

public class LabeledPanel extends ScrollLayout {
	
	public AbstractComponent label2 = null;

	/**
	 * Only forwards the size. label2 stays null until set.
	 */
	public LabeledPanel(int width, int height) {
		super(width, height);
	}

}
