/*
 * On touch end, scrolls a CarouselView so that the item after the selected one, or the first item
 * when there is none, sits centered in the inner container.
 */
package com.calvolia.widget;

class ScrollAdjuster extends ActionItem {
    final CarouselView owner;

    ScrollAdjuster(CarouselView father) {
        this.owner = father;
    }

    public void onTouchEnd(int x, int y) {
        if (this.owner.selectedItem != null && this.owner.innerContainer != null) {

            DualPanel selected = null;
            if (this.owner.selectedItem.previous instanceof DualPanel) {
                selected = (DualPanel)this.owner.selectedItem.previous;
            } else if (this.owner.innerContainer.firstChild instanceof DualPanel) {
                selected = (DualPanel)this.owner.innerContainer.firstChild;
            }
            if (selected != null) {
                int sel_y = selected.getOuterX();
                // Scrolls by the gap between the item's current x and its centered x. Example: in
                // a container 480 wide, an item 200 wide at x 100 is scrolled by +40.
                int sel_y2 = (this.owner.innerContainer.getOuterWidth() - selected.getOuterWidth()) >> 1;
                int offset = sel_y2 - sel_y;
                this.owner.scroll(offset,true);
            }
        }
    }
}
