/*
 * Next control for a carousel: on release it picks the DualPanel after the owner's selected item,
 * or else the container's last child, and scrolls the owner so that panel ends up centred.
 */
package com.calvolia.widget;

class CarouselNextButton extends ActionItem {
   final CarouselView owner;

   CarouselNextButton(CarouselView owner) {
      this.owner = owner;
   }

   @Override
   public void onTouchEnd(int x, int y) {
      if (this.owner.selectedItem != null && this.owner.innerContainer != null) {
         DualPanel panel = null;
         if (this.owner.selectedItem.next instanceof DualPanel) {
            panel = (DualPanel)this.owner.selectedItem.next;
         } else if (this.owner.innerContainer.lastChild instanceof DualPanel) {
            panel = (DualPanel)this.owner.innerContainer.lastChild;
         }

         if (panel != null) {
            // Subtraction binds tighter than the shift. With container 300, panel 200 and panel x
            // 500, the offset is (100 >> 1) - 500 = -450.
            int containerWidth = this.owner.innerContainer.getOuterWidth();
            int panelWidth = panel.getOuterWidth();
            // Centres the panel inside the container.
            int offset = (containerWidth - panelWidth >> 1) - panel.getOuterX();
            this.owner.scroll(offset, true);
         }
      }

   }
}
