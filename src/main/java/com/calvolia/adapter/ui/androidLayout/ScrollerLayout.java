/*
 * Animates this layout's bottom padding with a Scroller, in one of two modes set on the owner:
 * mode 1 slides the padding to a target, and mode 2 slides it and, once finished, chains a mode 1
 * slide to -offset. Calls from other threads are forwarded as a message to the owner's main
 * handler.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvolia.adapter.PlatformUtil;

public class ScrollerLayout extends LinearLayout {
    private Scroller scroller;
    /**
     * Distance used as the negative resting padding by collapse and the mode 2 chaining; distinct
     * from the owner's mode value.
     */
    private int offset;

    final RefreshScrollView owner;

    public ScrollerLayout(RefreshScrollView owner, Context context) {
        super(context);
        this.owner = owner;
        this.scroller = new Scroller(context);
        ClippedOverlayView clippedView = new ClippedOverlayView(this, context, this.owner);
        // The overlay is added only when the owner has a bottom controller, sized to that
        // controller's outer size.
        if (this.owner.bottomController != null) {
            this.addView(clippedView, this.owner.bottomController.getOuterWidth(), this.owner.bottomController.getOuterHeight());
        }

    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void animateTo(int src, int dest) {
        // Mode 1 slide over 600 ms, moving the scroller's y from src to dest.
        this.startScrolling(1, src, dest, 600);
    }

    public void startScrolling(int tag, int src, int dest, int timeScale) {
        if (PlatformUtil.isOnMainThread()) {
            this.owner.setOffset(tag);
            // startScroll takes a delta, so dest - src makes the scroller end exactly at dest.
            this.scroller.startScroll(0, src, 0, dest - src, timeScale);
            // The direct computeScroll applies the first frame; invalidate makes the framework
            // redraw and call computeScroll again for later frames.
            this.computeScroll();
            this.invalidate();
        } else {
            // hand the scroll over to the main thread
            Message msg = Message.obtain();
            msg.what = 4;
            // The arguments are packed in startScrolling's order under message code 4.
            msg.obj = new Object[]{this, tag, src, dest, timeScale};
            this.owner.mainHandler.sendMessage(msg);
        }

    }

    public void collapse() {
        // For example, with padding 120 and offset 80, the padding goes from 120 to -80 over 200
        // ms.
        this.startScrolling(1, this.getPaddingBottom(), -this.getOffset(), 200);
    }

    public void setBottomPadding(int padding) {
        this.setPadding(0, 0, 0, padding);
    }

    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            if (this.owner.getOffset() == 1) {
                this.setBottomPadding(this.scroller.getCurrY());
            } else if (this.owner.getOffset() == 2) {
                int cY = this.scroller.getCurrY();
                this.setBottomPadding(cY);
                if (this.scroller.isFinished()) {
                    // Chains a mode 1 slide from the end point to -offset, which also sets the
                    // owner's mode back to 1.
                    this.animateTo(cY, -this.getOffset());
                }
            }
        } else {
            // When no scroll is in progress the animation is stopped, so later frames leave the
            // padding unchanged.
            this.scroller.abortAnimation();
        }

    }
}
