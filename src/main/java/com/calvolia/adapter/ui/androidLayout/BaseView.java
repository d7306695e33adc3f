/*
 * Turns raw touch actions into model calls for one component, hosted in a white vertical scroll
 * container that wraps an absolute content layout sized to the component. A DOWN records the start
 * point and begins the touch on the model. A later UP, or a CANCEL that moved little, posts a
 * deferred click. MOVE events beyond small thresholds go to the active screen's seek bar, its
 * carousel, or a picture box model. The time of the last accepted DOWN is held in a static field,
 * so all instances share one second of debounce.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.CarouselView;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.PictureBox;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.ScreenView;
import com.calvolia.widget.SeekBar;

public class BaseView extends AbsoluteLayout implements LayoutProvider {
    private final String logTag = "DHBaseView";
    private int downX;
    private int downY;
    /**
     * Set by a DOWN that fell inside the debounce window, and read by the UP and CANCEL that
     * follow, so no click is posted for that gesture.
     */
    private boolean pressRejected;
    private ScrollView scrollView;
    AbstractComponent model;
    private AbsoluteLayout contentLayout;
    /**
     * Static, so a press accepted by any instance blocks presses on every other instance for the
     * next second.
     */
    public static long lastClickTime = 0;

    public BaseView(Context context, AbstractComponent model) {
        super(context);
        // The model must be set first, because initViews reads it to size the scroll container and
        // content.
        this.setModel(model);
        this.initViews(context);
    }

    /**
     * Dispatch is deferred by posting a ClickDispatchTask with the release coordinates, not run
     * inside the touch callback.
     */
    private void postPress(final int screenX, final int screenY) {
        StringUtil.post(new ClickDispatchTask(this, screenX, screenY));
    }

    public AbsoluteLayout getContentLayout() {
        return this.contentLayout;
    }

    public void initViews(Context context) {
        // With a null model nothing is built, and getContentLayout then returns null.
        if (this.getModel() != null) {
            this.scrollView = new ScrollContainer(this, context);
            android.widget.AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(this.model
                    .getOuterWidth(), this.model.getOuterHeight(), 0, 0);
            this.addView(this.scrollView, lp);
            // -1 as an ARGB int is opaque white, while the content layout above it is left
            // transparent.
            this.scrollView.setBackgroundColor(-1);
            this.scrollView.setWillNotDraw(false);
            this.contentLayout = new AbsoluteLayout(context);
            View p = new View(context);
            // A zero-size view placed at (outerWidth, outerHeight) makes AbsoluteLayout measure
            // the content at least that large. For example, with a 320x900 model the content is
            // 320x900 even before other children are added, so the scroll view has that much to
            // scroll.
            android.widget.AbsoluteLayout.LayoutParams lp2 = new android.widget.AbsoluteLayout.LayoutParams(0, 0, this
                    .model.getOuterWidth(), this.model.getOuterHeight());
            this.contentLayout.addView(p, lp2);
            this.contentLayout.setBackgroundColor(Color.alpha(0));
            this.contentLayout.setWillNotDraw(false);
            this.scrollView.removeView(this.contentLayout);
            this.scrollView.addView(this.contentLayout);
            this.scrollView.setFadingEdgeLength(0);
            this.scrollView.setScrollBarStyle(0);
            this.scrollView.setVerticalFadingEdgeEnabled(false);
            this.scrollView.setVerticalScrollBarEnabled(false);
        }

    }

    public void setModel(AbstractComponent model) {
        this.model = model;
    }

    /**
     * Always returns true, so this view claims the whole gesture, and the coordinates are compared
     * with the DOWN point for each later action.
     */
    public boolean handleTouch(int action, int _x, int _y) {
        String str = "DHBaseView";
        if (action == MotionEvent.ACTION_CANCEL) {
            MscLogger.logAtLevel(str, "ywg DHBaseView call MotionEvent.ACTION_CANCEL when _y= " + _y + " Before press--mPressY= " + this.downY, "E");
            // A vertical drift beyond one line height is treated as a scroll rather than a tap:
            // the highlight is cleared and the drawable cache is reset.
            if (Math.abs(_y - this.downY) > GraphicsHelper.DEFAULT_LINE_SIZE) {
                this.model.setDecorated(false);
                DrawableCache.getInstance().reset();
            } else if (!this.pressRejected) {
                this.postPress(_x, _y);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // ignore a press that follows the previous one within a second
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
                System.out.println("ztx return  sT " + System.currentTimeMillis() + " cT " + lastClickTime + " plus " + (System.currentTimeMillis() - lastClickTime));
                // lastClickTime is updated only by an accepted press, so the window is timed from
                // it. For example, a press accepted at t=5000 ms causes a DOWN at t=5600 (diff
                // 600) to be rejected, while one at t=6100 is accepted.
                this.pressRejected = true;
                return true;
            }

            System.out.println("ztx gogo  sT " + System.currentTimeMillis() + " cT " + lastClickTime + " plus " + (System.currentTimeMillis() - lastClickTime));
            lastClickTime = System.currentTimeMillis();
            this.pressRejected = false;
            this.downX = _x;
            this.downY = _y;
            this.model.beginTouch(_x, _y);
            PlatformUtil.refreshUi();
            PlatformUtil.hideKeyboard();
        } else if (action == MotionEvent.ACTION_UP) {
            if (!this.pressRejected) {
                this.postPress(_x, _y);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Movement counts only once it passes the font size horizontally or the line size
            // vertically, so small jitter after DOWN is ignored.
            if (Math.abs(_x - this.downX) > GraphicsHelper.DEFAULT_FONT_SIZE || Math.abs(_y - this.downY) > GraphicsHelper.DEFAULT_LINE_SIZE) {
                ScreenView screen = UiManager.getActiveCanvas();
                if (screen != null) {
                    SeekBar seekBar3 = screen.getSeekBar();
                    CarouselView mCarouselView = screen.getEventSink();
                    // A seek bar with a track takes priority and gets x relative to the track;
                    // failing that, a carousel's inner container gets x relative to itself; a
                    // picture box model gets raw coordinates.
                    if (seekBar3 == null || seekBar3.track == null) {
                        if (mCarouselView != null && mCarouselView.innerContainer != null) {
                            mCarouselView.innerContainer.checkTouchMove(_x - mCarouselView.innerContainer.getScreenX(), _y);
                        } else if (this.getModel() instanceof PictureBox) {
                            this.model.checkTouchMove(_x, _y);
                        }
                    } else {
                        MscLogger.log(str, "move-seekBar-" + _x + "yyyyy:---" + _y);
                        seekBar3.track.updateValue(_x - seekBar3.track.getScreenX(), seekBar3);
                    }
                } else if (this.getModel() instanceof PictureBox) {
                    this.model.checkTouchMove(_x, _y);
                }
            }
        }

        // Pending lock events are flushed after every action except a rejected DOWN, which returns
        // early.
        LockEventManager.flushPending();
        return true;
    }

    public AbstractComponent getModel() {
        return this.model;
    }

}
