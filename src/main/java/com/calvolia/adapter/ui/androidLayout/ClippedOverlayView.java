/*
 * Draws the bottom controller reached through host.owner each time this view draws, and draws
 * nothing while that controller is null.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class ClippedOverlayView extends View {

	final ScrollerLayout host;
	final RefreshScrollView drawer;

	ClippedOverlayView(ScrollerLayout scrollerLayout, Context context, RefreshScrollView result) {
		super(context);
		host = scrollerLayout;
		drawer = result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (host.owner.bottomController != null) {
			host.owner.bottomController.drawWithState(canvas);
		}
	}
}
