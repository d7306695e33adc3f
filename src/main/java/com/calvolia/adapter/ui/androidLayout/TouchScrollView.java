/*
 * A ScrollView that takes over vertical drags and scrolls the owner's vertical scroller by hand.
 * onInterceptTouchEvent decides from MOVE distances whether a drag has started and, once it has,
 * claims the gesture from the children. onTouchEvent feeds each action to handleTouch, which
 * reports presses and taps to the model and moves the scroll position while dragging. The built-in
 * scrolling runs only when no drag is under way.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.LockEventManager;

class TouchScrollView extends ScrollView {
    private boolean dragging = false;
    private int lastY;
    private int lastX;
    /**
     * Y of the last handled drag step; each MOVE scrolls by the change since this value.
     */
    private int lastTouchY = -1;

    final TreeScrollView owner;

    TouchScrollView(TreeScrollView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    private boolean handleTouch(int action, int pressX, int pressY) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = pressY;
                // The model receives content coordinates, i.e. the press point plus the vertical
                // scroller's offsets.
                owner.model.beginTouch(this.owner.verticalScroll.getScrollX() + pressX, this.owner.verticalScroll.getScrollY() + pressY);
                break;

            case MotionEvent.ACTION_UP:
                this.dragging = false;
                // only a short vertical movement counts as a tap
                if (Math.abs(pressY - this.lastY) < GraphicsHelper.DEFAULT_LINE_SIZE) {
                    // Posts a deferred touch end only when the finger moved less than one line
                    // vertically between DOWN and UP.
                    StringUtil.post(new TouchEndRunnable(this, pressX, pressY));
                }

                this.owner.model.setDecorated(false);
                break;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(pressY - this.lastY) > GraphicsHelper.DEFAULT_LINE_SIZE) {
                    this.owner.model.setDecorated(false);
                }

                if (this.dragging) {
                    try {
                        int height = this.owner.verticalScroll.getScrollY();
                        // Dragging up scrolls down. For example, scrollY 200, lastTouchY 500 and
                        // pressY 460 give 240, which is then clamped to [0, content height].
                        height += this.lastTouchY - pressY;
                        this.lastTouchY = pressY;
                        if (height <= 0) {
                            height = 0;
                        } else if (height > this.owner.contentLayout.getHeight()) {
                            height = this.owner.contentLayout.getHeight();
                        }

                        this.owner.verticalScroll.scrollTo(this.getScrollX(), height);
                        this.owner.verticalScroll.postInvalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        int pressX = (int) event.getX();
        int pressY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastY = pressY;
                this.lastX = pressX;
                this.lastTouchY = pressY;
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only if the finger moved more than a line vertically, the owner's
                // recorded movement is more vertical than horizontal, and the raw point is not
                // inside the vertical scroller.
                if (Math.abs(pressY - this.lastY) > GraphicsHelper.DEFAULT_LINE_SIZE && Math.abs(pressY - this.owner
                        .downY) > Math.abs(pressX - this.owner.downX) && !this.owner.isTouchInsideVertical(this.owner
                        .verticalScroll, (int) event.getRawX(), (int) event.getRawY())) {
                    this.dragging = true;
                    this.lastTouchY = pressY;
                }

                // Horizontal movement beyond the font size cancels the drag, leaving the gesture
                // to the children.
                if (Math.abs(pressX - this.lastX) > GraphicsHelper.DEFAULT_FONT_SIZE) {
                    this.dragging = false;
                }
                break;
            default:
                break;
        }

        // Returning true takes the rest of the gesture away from the child views.
        return this.dragging;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The model's explicit width value serves as a one-time vertical scroll target: -1 means
        // none, and it is reset after use so later layouts keep the user's position.
        if (this.owner.getModel().getExplicitWidth() != -1) {
            this.scrollTo(this.owner.verticalScroll.getScrollX(), this.owner.getModel().getExplicitWidth());
            this.owner.getModel().setExplicitWidth(-1);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // While events are locked, nothing is handled and false is returned.
        if (LockEventManager.isLockEvent()) return result;
        this.handleTouch(event.getAction(), (int) event.getX(), (int) event.getY());
        try {
            if (!this.dragging) {
                // While dragging, the superclass is skipped so its own scrolling does not
                // interfere with the manual scroll, and false is returned.
                result = super.onTouchEvent(event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
