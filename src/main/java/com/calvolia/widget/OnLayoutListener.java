/*
 * Callback given a list, one of its items, a position and a type.
 */
package com.calvolia.widget;

public abstract interface OnLayoutListener {
	public abstract void onLayout(ItemList list, BaseComponent item, int x, int y, int type);
}
