/*
 * Finishes a frame's animation according to its AnimationFactory type. Type 1 hides the frame and
 * asks its page stack to destroy it. Types 2 and 0 apply the pending previousBounds by scrolling
 * or by laying the view out again. Every type other than 1 then commits previousBounds as
 * currentBounds, and in all cases the animation is cleared and garbage collection is requested.
 */
package io.dcloud.window;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import io.dcloud.adapter.util.AnimationFactory;
import io.dcloud.adapter.util.FileLogger;
import io.dcloud.adapter.view.BaseView;
import io.dcloud.adapter.view.LayoutParamsFactory;

class ViewAnimationListener implements Animation.AnimationListener {
	final FrameView view;

	ViewAnimationListener(FrameView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		FileLogger.debug("adawebview", this+" onAnimationStart");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		FileLogger.debug("adawebview", this+" onAnimationRepeat");
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		FileLogger.debug("adawebview", this+" onAnimationEnd");
		AnimationFactory factory = view.getAnimationFactory();
		if (factory.animType == 1) {
			view.setViewVisibility(BaseView.STATE_GONE);
			view.notifyRemoved();
		} else {
			BaseView cView = view;
			if (factory.animType == 2) {
				// With a background, the frame's view container is adjusted instead of the frame
				// itself.
				boolean inProcStart = view.currentBounds != null && view.currentBounds.hasBackground();
				if (inProcStart) {
					cView = view.getViewContainer();
				}
				if (cView.previousBounds != null) {
					int td_x = cView.previousBounds.left;
					int td_y = cView.previousBounds.top;
					int s_x = cView.visibleBounds.left;
					int s_y = cView.visibleBounds.top;
					if (cView.shouldScroll()) {
						if (!inProcStart) {
							int td_xx = cView.currentBounds.left;
							int td_yy = cView.currentBounds.top;
							// The scroll offset is the visible origin minus the target origin; for
							// example, visible left 0 and previous left 200 give offs_x = -200.
							int offs_x = s_x - td_x;
							int offs_y = s_y - td_y;
							cView.scrollTo3(true, offs_x, offs_y);
							FileLogger.debug("scroll", "onAnimationEnd updateScroll s_x=" + offs_x + ";s_y=" + offs_y);
						} else {
							// In the container case the view is placed directly at the previous
							// bounds; for example, left 10 and width 300 give right 310.
							int right = td_x + cView.previousBounds.width;
							int bottom = td_y + cView.previousBounds.height;
							View vv = cView.getView();
							AbsoluteLayout.LayoutParams lp = LayoutParamsFactory.createLayoutParams(td_x, td_y, cView.previousBounds.width, cView.previousBounds.height);
							vv.setLayoutParams(lp);
							vv.layout(td_x, td_y, right, bottom);
						}
					}
				}
			} else if (factory.animType == 0) {
				if (view.previousBounds != null) {
					int td_x = view.previousBounds.left;
					int td_y = view.previousBounds.top;
					int s_x = view.visibleBounds.left;
					int s_y = view.visibleBounds.top;
					// Type 0 scrolls only when the view is outside its bounds and allowed to
					// scroll, then flags that a scroll is still needed.
					if (!cView.isInBounds()) {
						if (cView.shouldScroll()) {
							cView.scrollTo3(false, s_x - td_x, s_y - td_y);
							cView.setNeedsScroll(true);
						}
					}
				}
			}
			// This also runs when previousBounds was null, which leaves currentBounds null.
			cView.currentBounds = cView.previousBounds;
			cView.previousBounds = null;
		}
		view.clearAnimation();
		java.lang.System.gc();
	}
}
