/*
 * A thin spacer starts hidden, with its height equal to its size, which setSize clamps to 1
 * through 10. When it is enabled, paintOverlay stretches the divider image over its bounds. The
 * setters return -1 when nothing changed.
 */
package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;

/**
 * 留白
 */
public class SizedBox extends AbstractComponent {

    /**
     * DEFAULT_SIZE is one density unit, the same as the initial size in the constructor.
     */
    public static int DEFAULT_SIZE = ScreenConfig.densityScale * 1;

    private int size;
    public int offsetX;
    public int offsetY;
    public int style;

    public SizedBox() {
        size = ScreenConfig.densityScale * 1;
        offsetX = 0;
        offsetY = 0;
        style = Constants.lineColor;
        setHeight(size);
        offsetX = 0;
        setVisible(false);
    }

    @Override
    public void paintOverlay(Object g) {
        if (getEnabled()) {
            int x = getScreenX();
            int y = getScreenY();
            Renderer.drawBox(g, Assets.dividerImage().getImage(), x, y, getWidth(), getHeight());
        }
    }

    public int getSize() {
        return size;
    }

    @Override
    public void setWidthValue(int w) {

        if (w != width) {
            width = w;
        }
    }

    /**
     * Returns 0 when the style changed and -1 when it was already equal.
     */
    public byte setStyle(int style) {
        byte ret = -1;
        if (style != this.style) {
            this.style = style;
            ret = 0;
        }
        return ret;
    }

    /**
     * Out-of-range input is clamped, for example 0 becomes 1 and 15 becomes 10. The method returns
     * 1 when the height changed and -1 otherwise.
     */
    public byte setSize(int size) {
        if (size < 1) {
            size = 1;
        } else if (size > 10) {
            size = 10;
        }
        byte ret = -1;
        if (size != this.size) {
            this.size = size;
            setHeight(this.size);
            ret = 1;
        }
        return ret;
    }
}
