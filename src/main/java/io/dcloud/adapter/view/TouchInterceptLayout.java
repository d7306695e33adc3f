/*
 * FrameLayout that offers each touch to its RootView's onTouch first. It dispatches to its
 * children in the normal way only when that returns false.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class TouchInterceptLayout extends FrameLayout {
	RootView owner = null;

	public TouchInterceptLayout(Context context, RootView rootview) {
		super(context);
		this.owner = rootview;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		boolean flag = this.owner.onTouch(this, motionevent);
		if (!flag)
			flag = super.dispatchTouchEvent(motionevent);

		return flag;
	}
}
