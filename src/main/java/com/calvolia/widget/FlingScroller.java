/*
 * Drives horizontal swiping of a CarouselView. A drag scrolls the carousel directly, and a release
 * on empty space starts a FlingStepThread through describe. continueFling first spends the fling
 * velocity, then moves an off-center item toward the center in capped steps. flingVelocity,
 * remainingDistance and finished carry this state from one call to the next.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;

class FlingScroller extends SwipeView  {
    final CarouselView owner;
    public int lastX2 = 0;

    int flingVelocity = 0;
    public int remainingDistance = 0;

    public boolean finished = true;
    /**
     * Caps each snap step. A 40-pixel correction with maxStep 4 takes ten calls.
     */
    public int maxStep = ScreenConfig.densityScale * 2;

    FlingScroller(CarouselView father, int width, int height)  {
        super(width, height);
        this.owner = father;
    }

    public boolean[] checkTouchMove(int x, int y)  {
        UiManager.getActiveCanvas().setCarousel(this.owner);
        this.flingVelocity = computeSlowVelocity(x, this.tailSamples);
        // Velocities under 15 are dropped, so a slow drag scrolls without a fling afterwards.
        if (this.flingVelocity < 15) this.flingVelocity = 0;
        // Scrolls by the change since the previous move, because lastX2 is updated on every
        // sample.
        int step = x - this.lastX2;
        this.lastX2 = x;
        this.finished = true;
        this.owner.scroll(step, true);
        snapToPage();
        return new boolean[2];
    }

    public void beginTouch(int x, int y) {

        super.beginTouch(x, y);

        this.lastX2 = x;
        UiManager.getActiveCanvas().setCarousel(this.owner);
    }

    public void describe() {

        new FlingStepThread(this).start();
    }

    public synchronized void continueFling() {

        if (this.flingVelocity > 0) {
            int step;
            // Direction code 4 scrolls by the velocity. Any other direction scrolls by its
            // negative.
            if ((step = getDragDirection()) == 4) {
                step = this.flingVelocity;
            } else
                step = -this.flingVelocity;

            this.owner.scroll(step,true);

            this.flingVelocity -= GraphicsHelper.DEFAULT_STROKE_WIDTH;
        } else {
            // The value -1 marks the velocity as spent, so later calls go straight to snapping.
            this.flingVelocity = -1;
            if (!this.finished)
            {
                int step;
                if (this.remainingDistance >= this.maxStep) {
                    step = this.maxStep;
                    this.remainingDistance -= this.maxStep;
                } else {
                    step = this.remainingDistance;
                    this.finished = true;
                }

                // The snap direction follows the last drag, and direction 5 scrolls negative.
                if (getDragDirection() == 5) {
                    step = -step;
                }
                this.owner.scroll(step,true);
            }
            // Finds the first item, walking from firstChild along previous links, that is off
            // center and whose right edge reaches the container's midpoint. Example: in a
            // container 480 wide, an item 200 wide at x 100 belongs at 140, so remainingDistance
            // becomes 40.
            if (this.flingVelocity <= 0 && this.finished && this.owner.innerContainer != null) {
                int widget_w = this.owner.innerContainer.getWidth();
                int isp_w = widget_w >> 1;
                for (AbstractComponent c = this.owner.innerContainer.firstChild; c != null; c = c.previous) {
                    DualPanel item = (DualPanel)c;
                    int ox = item.getOuterX();
                    int item_x2 = (widget_w - item.getOuterWidth()) >> 1;
                    if (item_x2 != ox && item_x2 <= isp_w && isp_w <= item.getOuterWidth() + ox) {
                        this.finished = false;

                        this.remainingDistance = Math.abs(ox - item_x2);
                        return;
                    }
                }
            }
        }
    }

    public void onTouchEnd(int x, int y)  {
        // A release inside a child goes to that child in its own coordinates. Only a release on
        // empty space starts the fling.
        for (AbstractComponent c = this.firstChild; c != null; c = c.previous) {

            if (HtmlBuilder.isInBounds(x, y, c)) {
                c.onTouchEnd(x - c.getX(), y - c.getY());

                return;
            }
        }

        describe();
    }
}
