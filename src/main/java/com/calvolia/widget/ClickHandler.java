/*
 * Handles a click by emptying the owner screen's active box. Each current item is detached, then
 * passed to the box's onItemAdded hook, and if it was the active child the box's last child is
 * made active. An empty box drops its active child, and when the active box is the detail box the
 * sub-screen's primary bar is settled. The swipe body's fill height is then set to the box height
 * plus the header height, and a repaint is requested.
 */
package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;

class ClickHandler implements ComponentClickListener {
   final InfoCenterScreen owner;

   ClickHandler(InfoCenterScreen owner) {
      this.owner = owner;
   }

   @Override
   public void componentClick(AbstractComponent source, int x, int y, int flags) {
      UiManager.getInstance().pageQueue.flush();
      if (this.owner.activeBox.getItems() != null) {
         BaseComponent[] items = this.owner.activeBox.getItems();

         for(int i = 0; i < items.length; ++i) {
            this.owner.activeBox.detachItem(items[i], true);
            this.owner.activeBox.onItemAdded(items[i]);
            if (this.owner.activeBox.activeChild == items[i] && this.owner.activeBox.lastChild != null) {
               this.owner.activeBox.lastChild.setActive(true, true);
            }
         }
      }

      if (this.owner.activeBox.getItemCount() == 0) {
         this.owner.activeBox.activeChild = null;
      }

      if (this.owner.activeBox == this.owner.detailBox) {
         InfoCenterScreen.resolveSubScreen(this.owner, this.owner.subScreen).settlePrimaryBar();
      }

      ((SwipeView)this.owner.body).fillHeight = this.owner.activeBox.getHeight() + ScreenConfig.headerHeight;
      ((SwipeView)this.owner.body).refreshVisibility();
      LockEventManager.markRepaint();
   }
}
