/*
 * Pull-to-refresh header for a RefreshScrollView. It hosts a ContentDrawView and shows or hides
 * itself by animating its own top padding with a Scroller. smoothScroll records the animation kind
 * on the owner and starts the Scroller, and computeScroll applies each step as padding. Off the
 * main thread, smoothScroll posts the request to the owner's mainHandler instead. Kind 1 is a
 * plain move; kind 2 chains a return to minus topOffset once its scroll ends.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;

public class ScrollHeadView extends LinearLayout {
	/**
	 * Height to hide. resetToTop and kind 2 animations end at padding -topOffset; for example, 80
	 * ends at padding -80.
	 */
	int topOffset;
	final RefreshScrollView owner;

	private Scroller scroller;

	public ScrollHeadView(RefreshScrollView parent, Context ctx) {
		super(ctx);
		owner = parent;
		scroller = new Scroller(ctx);
		ContentDrawView drawView = new ContentDrawView(this, ctx,parent);
		// The draw view is added only when a headController exists, sized to the controller.
		if(owner.headController!=null)
			addView(drawView, owner.headController.getOuterWidth(), owner.headController.getOuterHeight());
	}

	public int getTopOffset() {
		return topOffset;
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	public void animateTo(int start, int end) {
		smoothScroll(1, start, end, 400);
	}

	public void smoothScroll(int kind, int fromY, int toY, int duration) {
		if (PlatformUtil.isOnMainThread()) {
			owner.setOffset(kind);
			scroller.startScroll(0, fromY, 0, toY - fromY, duration);
			// computeScroll applies the first padding step immediately, before the redraw.
			computeScroll();
			invalidate();
		} else {
			// handled by ScrollMessageHandler on the UI thread
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = new Object[] { this, kind, fromY, toY, duration };
			owner.mainHandler.sendMessage(msg);
		}
	}

	public void resetToTop() {
		MscLogger.logAtLevel("DHScrollView.HeadView.goBack()",
				"----test- _tempView.height==" + getPaddingTop()
						+ "; -this.getHeadContentHeight==" + -getTopOffset(), "E");

		// Animates from the current padding to -topOffset over 300 ms. For example, padding 60
		// with topOffset 80 moves to -80.
		smoothScroll(1, getPaddingTop(), -getTopOffset(), 300);
	}

	public void setPaddingTop(int pt) {
		setPadding(0, pt, 0, 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (owner.getOffset() == 1) {
				setPaddingTop(scroller.getCurrY());
			} else if (owner.getOffset() == 2) {
				int y = scroller.getCurrY();
				setPaddingTop(y);
				if (scroller.isFinished()) {
					// When a kind 2 scroll finishes, a kind 1 animation returns the header to
					// -topOffset over 400 ms.
					animateTo(y, -getTopOffset());
				}
			}
		} else {
			scroller.abortAnimation();
		}
	}
}
