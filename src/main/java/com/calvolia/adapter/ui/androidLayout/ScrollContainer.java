/*
 * ScrollView whose drawing and touches are driven by the owning BaseView's model. After normal
 * drawing it re-measures the sliding page's status bar when the overlay has a child, then has the
 * model paint its content and state. While events are locked, touches are ignored. Otherwise each
 * touch goes to owner.handleTouch before normal scroll handling.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.calvolia.widget.LockEventManager;

class ScrollContainer extends ScrollView {
	final BaseView owner;

	ScrollContainer(BaseView baseView, Context context) {
		super(context);
		owner = baseView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (LayoutManager.getInstance().overlay.getChildAt(0) != null) {
			SlidingPageLayout.getInstance().measureStatusBar();
		}
		if (owner.model != null) {
			owner.model.paintContent(canvas);
			owner.model.drawWithState(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting means a child that takes a touch keeps the whole gesture, including
		// drags that ScrollView would otherwise claim for scrolling.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (LockEventManager.isLockEvent())
			return false;
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		owner.handleTouch(action, x, y);

		return super.onTouchEvent(event);
	}
}
