/*
 * Draws image at a variable offset and switches between a minimum and a maximum offset.
 * animateToMax jumps to the maximum and starts an AnimationThread unless the running flag is
 * already set; animateToMin jumps back and clears the flag. Presses and dispatched events send the
 * owner's animator to its minimum, and a layout refresh in mode 2 sends it to its maximum when it
 * is not running.
 */
package com.calvolia.widget;

import com.calvolia.runtime.Task;

class DragController extends AbstractComponent implements Task {
    final GroupedLayoutBox owner;
    int imageSize;
    int maxOffset;
    int minOffset;
    public final int minSpeed;
    public final int maxSpeed;
    int offset;
    public int mode;
    RemoteImage image;
    RemoteImage startImage;
    RemoteImage endImage;
    boolean running;

    public DragController(GroupedLayoutBox owner) {
        mode = -1;
        startImage = Assets.defaultStartImage();
        endImage = Assets.defaultEndImage();
        running = false;
        this.owner = owner;
        minSpeed = 40;
        maxSpeed = 100;
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        if (mode == 2 && !this.isRunning()) {
            owner.animator.animateToMax();
        }
    }

    @Override
    public void dispatchEvent(final byte b) {
        super.dispatchEvent(b);
        owner.animator.animateToMin();
    }

    public void setStartImage(final RemoteImage startImage) {
        this.startImage = startImage;
    }

    @Override
    public void paintOverlay(final Object o) {
        super.paintOverlay(o);
        RemoteImage.drawImage(this.getScreenX(), this.getScreenY(), this.getInnerWidth(), this.getInnerHeight(), this.offset, 0, image, o);
    }

    public void animateToMax() {
        offset = maxOffset;
        if (!this.isRunning()) {
            this.setRunning(true);
            this.start2();
        }
    }

    public void setEndImage(final RemoteImage endImage) {
        this.endImage = endImage;
    }

    @Override
    public void setPressed(final boolean b) {
        super.setPressed(b);
        this.animateToMin();
    }

    public void animateToMin() {
        offset = minOffset;
        this.setRunning(false);
    }

    public void setRunning(final boolean b) {
        this.running = b;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void setWidthValue(final int n) {
    }

    /**
     * If the thread cannot start, the offset and running flag are reset so a later animateToMax
     * can try again.
     */
    public synchronized void start2() {
        try {
            new AnimationThread(this).start();
        } catch (Exception ex) {
            this.animateToMin();
            ex.printStackTrace();
        }
    }

    /**
     * Requires image to be set. The component becomes a square of the image height, and the
     * offsets span width minus height: a 300×50 image gives max 250 and min 0 in mode 1, and max 0
     * and min 250 in modes 2 and 3. Each of these modes starts at maxOffset.
     */
    void setMode(final int mode) {
        this.mode = mode;
        this.setOuterWidth(image.getHeight());
        this.setOuterHeight(image.getHeight());
        if (mode == 1) {
            maxOffset = image.getWidth() - image.getHeight();
            minOffset = 0;
            imageSize = image.getHeight();
            offset = maxOffset;
        } else if (mode == 3) {
            maxOffset = 0;
            minOffset = image.getWidth() - image.getHeight();
            imageSize = image.getHeight();
            offset = maxOffset;
        } else if (mode == 2) {
            maxOffset = 0;
            minOffset = image.getWidth() - image.getHeight();
            imageSize = image.getHeight();
            offset = maxOffset;
        }
    }
}
