/*
 * Callback receiving the clicked component, its x and y, and a duration value.
 */
package com.calvolia.widget;

public interface ComponentClickListener
{
	void componentClick(AbstractComponent baseComponent2, int x, int y, int duration);
}
