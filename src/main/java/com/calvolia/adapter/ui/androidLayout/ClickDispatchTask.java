/*
 * Runnable that delivers a touch-up at fixed coordinates to whatever currently owns the gesture.
 * It first checks the active canvas for a seek bar track, then for an event sink's inner
 * container, and otherwise falls back to the owner view's model. The first two targets receive
 * coordinates relative to their own screen position. Each of those targets is then cleared along
 * with the dragging flag, so the next touch-up goes to the model.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.adapter.MscLogger;
import com.calvolia.widget.CarouselView;
import com.calvolia.widget.ScreenView;
import com.calvolia.widget.SeekBar;
import com.calvolia.widget.UiManager;

class ClickDispatchTask implements Runnable {
	final int touchY;
	final int touchX;
	final BaseView owner;

	ClickDispatchTask(BaseView baseView, int xVal, int yVal) {
		owner = baseView;
		touchX = xVal;
		touchY = yVal;
	}

	@Override
	public void run() {
		ScreenView currentFrame = UiManager.getActiveCanvas();
		// With no active canvas there is nothing to route to, so the model takes the touch-up.
		if (currentFrame == null) {
			owner.model.onTouchEnd(touchX, touchY);
			return;
		}
		SeekBar seekbar = currentFrame.getSeekBar();
		CarouselView eventListener = currentFrame.getEventSink();
		if (seekbar != null && seekbar.track != null) {
			seekbar.track.onTouchEnd(touchX - seekbar.track.getScreenX(),
					touchY - seekbar.track.getScreenY());
			MscLogger.log("DHBaseView", "-up=seekbar"
							+ touchX + "yyyyy:---" + touchY);
			currentFrame.setSeekBar(null);
			currentFrame.setDragging(false);
		} else if (eventListener != null
				&& eventListener.innerContainer != null) {
			eventListener.innerContainer
					.onTouchEnd(touchX
									- eventListener.innerContainer
											.getScreenX(),
							touchY
									- eventListener.innerContainer
											.getScreenY());
			currentFrame.setEventSink(null);
			currentFrame.setDragging(false);
		} else {
			owner.model.onTouchEnd(touchX, touchY);
		}
	}
}
