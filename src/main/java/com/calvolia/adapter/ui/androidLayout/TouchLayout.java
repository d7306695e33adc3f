/*
 * Transparent BaseView that turns raw touches into model calls and decides where a touch goes
 * while an alert or labelled panel is showing. onTouchEvent passes every event to handleTouch and
 * consumes it. On touch-down the start point is stored. For alert-type models the touch goes to
 * the main queue's panel, to the current frame, or nowhere, depending on the panel type and where
 * the touch lands; other models receive it directly. Moves reach the model only after the point
 * changes, touch-up goes to the panel or the model, and each touch-down triggers a repaint.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.Marker;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.AppInstance;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.LabeledPanel;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.ProgressComponent;
import com.calvolia.widget.UiManager;

public class TouchLayout extends BaseView implements Marker {
	/**
	 * Start point of the current gesture. It is set on every touch-down and compared against on
	 * move.
	 */
	private int touchDownX;
	private int touchDownY;

	public TouchLayout(Context context, AbstractComponent component) {
		super(context, component);
		setBackgroundColor(Color.alpha(0));
		getContentLayout().setBackgroundColor(Color.alpha(0));
		if (getContentLayout().getParent() instanceof View) {
			((View) getContentLayout().getParent())
					.setBackgroundColor(Color.alpha(0));
		}
	}

	/**
	 * Hit test at the alert's screen position, sized by the shared alert image rather than by the
	 * alert itself.
	 */
	private boolean isPointInside(final int touchX, final int touchY,
			final ProgressComponent alert) {
		return StringUtil.isInsideRect(touchX, touchY, alert.getScreenX(), alert
				.getScreenY(), AppInstance
				.getAlertImage().getWidth(), AppInstance
				.getAlertImage().getHeight());
	}

	/**
	 * True when the alert is visible or the main queue's dialog window is shown. A null alert can
	 * still pass through the dialog-window test.
	 */
	private boolean canTouch(ProgressComponent dhAlert) {
		return ((dhAlert != null) && dhAlert
				.isVisible())
				|| ((UiManager.getInstance().mainQueue != null) && (UiManager.getInstance().mainQueue.dialogWindow != null) && UiManager.getInstance().mainQueue.dialogWindow.shown);
	}

	/**
	 * 是否对当前位置进行跟踪 boolean track
	 */
	public void setLocationTracking(boolean track) {
		// Does nothing unless the model is a MapStatusSink that has a location tracker.
		if (getModel() == null || !(getModel() instanceof MapStatusSink)) {
			return;
		}
		MapStatusSink mapFrame = (MapStatusSink) getModel();
		if (mapFrame.locationTracker != null) {
			mapFrame.locationTracker.tracking = track;
		}
	}

	@Override
	public boolean handleTouch(int eventCode, int touchX, int touchY) {
		// The raw getAction value is not masked, so multi-touch pointer events that carry index
		// bits fall to default.
		switch (eventCode) {
		case MotionEvent.ACTION_DOWN: {

			touchDownX = touchX;
			touchDownY = touchY;
			// The start point is recorded before the model check, so a later move still compares
			// against it.
			if (getModel() == null) {
				break;
			}
			if (getModel() instanceof ProgressComponent
					|| getModel() instanceof LabeledPanel) {
				// 消息对话框或Alert不需要分发到其他Frame或Modal
				if (UiManager.getInstance().mainQueue == null) {
					// With no main queue, or below with a missing or untouchable panel, the
					// touch-down is dropped.
					break;
				}
				final ProgressComponent alertFrame = UiManager.getInstance().mainQueue.panel;
				if (alertFrame == null || !canTouch(alertFrame)) {
					break;
				}

				int alertStyle = alertFrame.getType();
				// Type 8: a touch inside the child's labelComponent goes to the alert. Any other touch
				// goes to the current frame.
				if (alertStyle == 8) {
					if (alertFrame != null
							&& alertFrame.getChild() != null
							&& alertFrame.getChild().labelComponent != null
							&& HtmlBuilder
									.isInBounds(
											touchX
													- alertFrame
															.getChild()
															.getScreenX(),
											touchY
													- alertFrame
															.getChild()
															.getScreenY(),
											alertFrame.getChild().labelComponent)) {
						alertFrame.beginTouch(touchX, touchY);
						break;
					} else {

						final BasePage currentFrame = UiManager
								.getCurrentFrame();
						// alertStyle is 8 at this point, so the test passes and the current frame
						// receives the touch.
						if (alertStyle != 1 && alertStyle != 3) {
							currentFrame.beginTouch(touchX, touchY);
						}
						break;
					}
				}
				// Otherwise the alert takes touches inside its image. Outside it, types 1 and 3
				// swallow the touch, and other types pass it to the current frame.
				if (isPointInside(touchDownX, touchDownY, alertFrame)) {
					alertFrame.beginTouch(touchDownX, touchDownY);
					break;
				}
				if (alertStyle != 1 && alertStyle != 3) {
					UiManager.getCurrentFrame().beginTouch(touchX, touchY);
				}
				break;
			}
			// Models other than the alert types receive the touch-down directly.
			getModel().beginTouch(touchDownX, touchDownY);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			
			// abs <= 0 holds only when both coordinates equal the touch-down point, so any
			// one-pixel change passes. For example, a down at 100,200 followed by a move to
			// 100,201 reaches checkTouchMove.
			if (Math.abs(touchX - touchDownX) <= 0 && Math.abs(touchY - touchDownY) <= 0) {
				break;
			}
			if (getModel() == null) {
				break;
			}
			getModel().checkTouchMove(touchX, touchY);
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (getModel() == null) {
				break;
			}
			// For alert types the touch-up goes to the main queue's panel under the same
			// availability checks as touch-down, but without the type or hit tests.
			if (getModel() instanceof ProgressComponent
					|| getModel() instanceof LabeledPanel) {
				// 消息对话框或Alert不需要分发到其他Frame或Modal
				if (UiManager.getInstance().mainQueue == null || UiManager.getInstance().mainQueue.panel == null || !canTouch(UiManager.getInstance().mainQueue.panel)) {
					break;
				}	
				 // This branch has no break, so it continues into default, which only breaks.
				 UiManager.getInstance().mainQueue.panel.onTouchEnd(touchX, touchY);
			} else {
				getModel().onTouchEnd(touchX, touchY);
				break;
			}
		
		}
		default:
			break;
		}
		// Only a touch-down triggers a repaint
		if (eventCode == MotionEvent.ACTION_DOWN) {
			LockEventManager.markRepaint();
			PlatformUtil.refreshUi();
		}
		// Every event is reported as handled, whichever branch ran.
		return true;
	}

	/**
	 * Empties the content layout before removing this view's own children.
	 */
	public void clearViews() {
		this.getContentLayout().removeAllViews();
		this.removeAllViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventCode = event.getAction();
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		handleTouch(eventCode, touchX, touchY);
		return true;
	}
}
