/*
 * AbsoluteLayout that carries a WindowHost and a viewName. Each time it draws its children, it
 * first logs that name under the "draw" tag, which prints null until the name is assigned.
 */
package io.dcloud.window;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.AbsoluteLayout;

class NamedLayout extends AbsoluteLayout {

	String viewName = null;
	final WindowHost host;
	
	public NamedLayout(WindowHost windowHost, Context context) {
		super(context);
		host = windowHost;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Log.i("draw", "name=" + viewName);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
