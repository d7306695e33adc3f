/*
 * Paints a cell only while its visible flag is on: a selected or normal background filled inside a
 * clip inset one pixel at the sides and bottom, then image placed at the cell's centre.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;

public class IconItem extends AbstractComponent {
    public boolean selected;
    Object image;

    @Override
    public void paintOverlay(Object g) {
        final int x = this.getScreenX();
        final int y = this.getScreenY();
        final int width = this.getWidth();
        final int height = this.getHeight();
        if (this.isVisibleFlag()) {
            if (this.selected) {
                GraphicsHelper.applyTextPaint(g, Constants.selectedBackground, this.paint);
            } else {
                GraphicsHelper.applyTextPaint(g, Constants.normalBackground, this.paint);
            }
            GraphicsHelper.saveAndClip(g, x + 1, y, width - 2, height - 1);
            GraphicsHelper.fillRect(g, x + 1, y, width - 2, height - 1, this.paint);
            GraphicsHelper.drawImage(g, this.image, width / 2 + x, height / 2 + y, 17);
            GraphicsHelper.restoreCanvas(g);
        }
    }
}
