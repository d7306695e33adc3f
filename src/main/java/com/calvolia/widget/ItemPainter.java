/*
 * Paints one list row for its owning panel. It draws the checked icon at the panel body's
 * position, stretched to this painter's width, then a second icon 12 pixels in and centred
 * vertically against the first (heights 40 and 24 give an 8-pixel drop), then the owner's label.
 */
package com.calvolia.widget;

class ItemPainter extends WidgetContainer {
   final ListItemPanel owner;

   ItemPainter(ListItemPanel owner, int width, int height) {
      super(width, height);
      this.owner = owner;
   }

   @Override
   public void paintContent(Object canvas) {
      int checkedHeight = Assets.getCheckedIcon().getHeight();
      int uncheckedHeight = Assets.getUncheckedIcon().getHeight();
      Renderer.drawIcon(canvas, Assets.getCheckedIcon().getImage(), this.owner.body.getScreenX(), this.owner.body.getScreenY(), this.getWidth(), checkedHeight);
      ListItemPanel.drawIcon(canvas, this.getScreenX() + 12, this.owner.body.getScreenY() + (checkedHeight - uncheckedHeight) / 2, uncheckedHeight, this.paint);
      this.owner.drawLabel(canvas);
   }
}
