/*
 * FrameLayout that only keeps the WindowHost it was built with and adds no behaviour of its own.
 */
package io.dcloud.window;

import android.content.Context;
import android.widget.FrameLayout;

class ContainerLayout extends FrameLayout {

	final WindowHost host;
	public ContainerLayout(WindowHost windowHost,Context context) {
		super(context);
		host = windowHost;
	}

}
