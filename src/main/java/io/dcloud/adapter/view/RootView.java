/*
 * Top container whose view is the given FrameLayout or, when none is given, a TouchInterceptLayout
 * that consults this object before its children.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RootView extends ViewContainer {
	FrameLayout frame = null;

	protected RootView(Context context, FrameLayout framelayout) {
		super(context);
		if (framelayout != null)
			this.frame = framelayout;
		else
			this.frame = new TouchInterceptLayout(context, this);
		this.setView(this.frame);
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		// Returning false lets every touch go on to the normal FrameLayout dispatch.
		return false;
	}
}
