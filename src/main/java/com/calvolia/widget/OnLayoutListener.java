package com.calvolia.widget;

/**
 * A single-method callback. The item list, the component and three ints are passed to it together.
 */
public abstract interface OnLayoutListener {
	public abstract void onLayout(ItemList paramItemList, BaseComponent layer, int boo, int i, int j);
}
