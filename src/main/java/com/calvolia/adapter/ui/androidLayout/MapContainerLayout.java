/*
 * Absolute layout that keeps a reference to its MapViewLayout and adds no behaviour of its own.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.widget.AbsoluteLayout;

class MapContainerLayout extends AbsoluteLayout {
	final MapViewLayout owner;

	MapContainerLayout(MapViewLayout mapViewLayout, Context context) {
		super(context);
		owner = mapViewLayout;
	}
}
