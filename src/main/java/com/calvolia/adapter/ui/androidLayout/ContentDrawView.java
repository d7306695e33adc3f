/*
 * Paints the pull header. It draws nothing itself and hands its canvas to the owning
 * RefreshScrollView's headController, which draws according to its current state.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class ContentDrawView extends View{
	final ScrollHeadView parent;
	final RefreshScrollView page;
	ContentDrawView(ScrollHeadView head, Context ctx, RefreshScrollView scrollView) {
		super(ctx);
		parent = head;
		page = scrollView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no controller, this view draws nothing.
		if(parent.owner.headController!=null)
			parent.owner.headController.drawWithState(canvas);
	}

}
