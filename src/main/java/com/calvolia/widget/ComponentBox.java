/*
 * A Paragraph subclass that only hands its width and height to Paragraph.
 */
package com.calvolia.widget;

/**
 * 组件盒子
 */
public class ComponentBox extends Paragraph {

	public ComponentBox(int width, int height) {
		super(width, height);
	}
	
	
}
