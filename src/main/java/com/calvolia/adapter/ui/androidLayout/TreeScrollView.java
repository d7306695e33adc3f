/*
 * Horizontally scrolling host for a SwipeView. A nested TouchScrollView provides vertical
 * scrolling, and inside it an AbsoluteLayout holds a TreeCanvasView that updateContent rebuilds
 * from the model. Horizontal dragging is driven by hand. onInterceptTouchEvent claims a gesture
 * once it moves far enough sideways and is not over a nested HorizontalScrollView. onTouchEvent
 * then feeds each event to a VelocityTracker and to handleTouch, which scrolls by finger delta and
 * flings on release. Short taps are handed to a ScrollRunnable.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.SwipeView;

public class TreeScrollView extends HorizontalScrollView implements
		LayoutProvider {

	SwipeView model;
	/**
	 * Created lazily by trackVelocity and released by recycleTracker on each new down and at the
	 * end of a drag, so every drag starts with fresh samples.
	 */
	VelocityTracker velocityTracker;
	ScrollView verticalScroll;
	private int maxFlingVelocity;
	private int minFlingVelocity;

	int touchX = 0;
	int touchY = 0;

	int startX = 0;
	/**
	 * True only while this view owns a sideways drag. It is set in onInterceptTouchEvent and
	 * cleared on down, on large vertical moves and on up.
	 */
	public boolean dragging = false;

	/**
	 * downX and downY hold the gesture start in view coordinates; onInterceptTouchEvent records
	 * them on ACTION_DOWN.
	 */
	int downX;

	int downY;

	AbsoluteLayout contentLayout;
	private Context context;
	/**
	 * Last x used for drag deltas; it is -1 until the first down.
	 */
	private int lastX = -1;

	public TreeScrollView(Context context, SwipeView swipeView) {
		super(context);
		setModel(swipeView);
		init(context);
	}

	/**
	 * Depth-first search of vg's descendants for a HorizontalScrollView whose on-screen bounds
	 * contain the point. vg itself is not tested, so this view never matches itself. The point
	 * must be in screen coordinates, since it is compared with getLocationOnScreen. Once a match
	 * is found, the result stays true.
	 */
	private boolean isTouchInsideHorizontal(ViewGroup vg, int targetX,
			int targetY) {
		int childCount = vg.getChildCount();
		boolean result = false;
		for (int k = 0; k < childCount; k++) {
			if (vg.getChildAt(k) instanceof ViewGroup) {
				ViewGroup child = (ViewGroup) vg.getChildAt(k);
				if (child instanceof HorizontalScrollView) {
					if (child != null) {
						int[] screenLocation = new int[2];
						child.getLocationOnScreen(screenLocation);
						if (StringUtil.isTouchInside(targetX, targetY,
								screenLocation[0], screenLocation[1],
								child.getWidth(), child.getHeight()))
						{
							result = true;
						}
					}
				}
				if (child.getChildCount() > 0) {
					if (!result) {
						result = isTouchInsideHorizontal(child, targetX,
								targetY);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Same search as isTouchInsideHorizontal, but for ScrollView descendants.
	 */
	final boolean isTouchInsideVertical(ViewGroup vg, int targetX, int targetY) {
		int childCount = vg.getChildCount();
		boolean result = false;
		for (int k = 0; k < childCount; k++) {
			if (vg.getChildAt(k) instanceof ViewGroup) {
				ViewGroup child = (ViewGroup) vg.getChildAt(k);
				if (child instanceof ScrollView) {
					if (child != null) {
						int[] screenLocation = new int[2];
						child.getLocationOnScreen(screenLocation);
						if (StringUtil.isTouchInside(targetX, targetY,
								screenLocation[0], screenLocation[1],
								child.getWidth(), child.getHeight()))
						{
							result = true;
						}
					}
				}
				if (child.getChildCount() > 0) {
					if (!result) {
						result = isTouchInsideVertical(child, targetX,
								targetY);
					}
				}
			}
		}
		return result;
	}

	public final void updateContent() {
		// Content width is the larger of the outer width and maxHeight; for example, 300 and 500
		// give 500. The height is fillHeight.
		int maxX = model.getOuterWidth() > model.maxHeight ? model
				.getOuterWidth() : model.maxHeight;
		// The whole content is replaced with a fresh TreeCanvasView on each update.
		contentLayout.removeAllViews();
		TreeCanvasView contentView = new TreeCanvasView(this, context);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				maxX, model.fillHeight, 0, 0);
		contentLayout.addView(contentView, layoutParams);
		contentLayout.postInvalidate();
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private final String tag = "DHTreeView";

	@Override
	public AbsoluteLayout getContentLayout() {
		return contentLayout;
	}

	public void init(Context context2) {
		this.context = context2;
		MscLogger.log(tag, "----init DHTreeView--");

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setFadingEdgeLength(0);
		setScrollbarFadingEnabled(true);
		setSmoothScrollingEnabled(true);
		setHorizontalFadingEdgeEnabled(false);

		ViewConfiguration vc = ViewConfiguration.get(context);
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();

		// Builds the view tree: this view, then verticalScroll, then contentLayout, then the
		// TreeCanvasView added by updateContent.
		verticalScroll = new TouchScrollView(this, context2);
		verticalScroll.setScrollbarFadingEnabled(true);
		verticalScroll.setSmoothScrollingEnabled(true);
		verticalScroll.setVerticalFadingEdgeEnabled(false);

		verticalScroll.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		verticalScroll.setFadingEdgeLength(0);

		contentLayout = new AbsoluteLayout(context2);
		contentLayout.setBackgroundColor(0xffffffff);
		// Content is filled before the layout is attached. Off the main thread, this posts a
		// RefreshAction instead.
		updateContentAsync();
		verticalScroll.addView(contentLayout);
		addView(verticalScroll);
		invalidate();
	}

	public void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	public void setModel(AbstractComponent swipe) {
		this.model = (SwipeView) swipe;
	}

	public boolean handleTouch(int action, int x, int y) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			// The down position is passed in content coordinates by adding the current scroll; for
			// example, x 40 with scrollX 200 gives 240.
			model.beginTouch(getScrollX() + x, getScrollY() + y);
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second, capped at the platform maximum. The tracker is
				// non-null here because onTouchEvent feeds it before calling handleTouch.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int initialXVelocity = (int) velocityTracker.getXVelocity();
				if ((Math.abs(initialXVelocity) > minFlingVelocity)
						&& (getChildCount() > 0)) {
					// Negated because a finger moving right must scroll the content left.
					fling(-initialXVelocity);
				}
				recycleTracker();
			}
			dragging = false;
			// A release within DEFAULT_FONT_SIZE pixels of downX counts as a tap and is dispatched
			// through ScrollRunnable, even after a drag.
			if (Math.abs(x - downX) < GraphicsHelper.DEFAULT_FONT_SIZE)
			{
				StringUtil.runTask(new ScrollRunnable(this,x,y));
			}
			model.setDecorated(false);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > GraphicsHelper.DEFAULT_FONT_SIZE)
				model.setDecorated(false);
			if (dragging) {
				try {
					int delta = getScrollX();
					// The new scroll is the current scroll plus finger travel since lastX: scrollX
					// 100, lastX 50 and x 30 give 120. The result is then clamped to the range 0
					// to the content width.
					int newdelta = lastX - x + delta;
					lastX = x;
					if (newdelta <= 0)
						newdelta = 0;
					else if (newdelta > contentLayout.getWidth())
						newdelta = contentLayout.getWidth();
					scrollTo(newdelta, getScrollY());
					postInvalidate();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return true;
	}

	public AbstractComponent getModel() {
		return model;
	}

	public void updateContentAsync() {
		if (!PlatformUtil.isOnMainThread()) {
			PlatformUtil.sendMessageZero(new RefreshAction(this),
					null);
		} else
			updateContent();
	}

	public int getVerticalOffset() {
		return this.verticalScroll != null ? this.verticalScroll
				.getScrollY() : 0;
	}

	public int getHorizontalOffset() {
		return getScrollX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			downX = x;
			lastX = x;
			dragging = false;
			recycleTracker();
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving more than DEFAULT_LINE_SIZE vertically gives up the drag, so the vertical
			// scroller can take the gesture.
			if (Math.abs(y - downY) > GraphicsHelper.DEFAULT_LINE_SIZE)
				dragging = false;
			// The gesture is claimed only when all three hold: sideways travel exceeds
			// DEFAULT_FONT_SIZE, it is larger than vertical travel, and the raw touch is not over
			// a nested HorizontalScrollView.
			if (Math.abs(x - downX) > GraphicsHelper.DEFAULT_FONT_SIZE) {
				if (Math.abs(x - downX) > Math.abs(y - downY)) {
					if (!isTouchInsideHorizontal(this,
							(int) ev.getRawX(), (int) ev.getRawY())) {
						dragging = true;
						lastX = x;
					}
				}
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the children.
		return dragging;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// explicitHeight serves as a pending horizontal scroll position, with -1 meaning none. It
		// is reset after one use, so later layouts keep the user's position.
		if (getModel().getExplicitHeight() != -1) {
			scrollTo(getModel().getExplicitHeight(), getScrollY());
			getModel().setExplicitHeight(-1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		trackVelocity(event);
		handleTouch(action, x, y);
		try {
			// The superclass handles the event only when no drag is active, so its own scrolling
			// does not compete with the scrollTo in handleTouch. While dragging, this returns
			// false.
			if (!dragging) {
				handled = super.onTouchEvent(event);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return handled;
	}
}
