/*
 * Animates a ListItemCell's delete area open by widening owner.deleteWidth 4 pixels per step, with
 * owner.swipeStep milliseconds between steps, until it matches the delete button's outer width; it
 * then clears editing and calls unbindHost.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class DeleteGrowThread extends Thread
{
   final ListItemCell owner;

   DeleteGrowThread(ListItemCell cell)
   {
      super();
      this.owner = cell;
   }

   @Override
   public void run()
   {
      while (owner.deleteWidth != owner.deleteButton.getOuterWidth())
      {
         owner.deleteWidth += 4;
         // Clamps the last step: with an outer width of 30 the widths run 4, 8 … 28, then 32
         // becomes 30 and the loop ends.
         if (owner.deleteWidth >= owner.deleteButton.getOuterWidth())
         {
            owner.deleteWidth = owner.deleteButton.getOuterWidth();
            owner.editing = false;
            owner.unbindHost();
         }
         try
         {
            Thread.sleep(owner.swipeStep);
            LockEventManager.flushPending();
         }
         catch (Throwable e)
         {
            MscLogger.logException(e);
            e.printStackTrace();
            break;
         }
      }
   }

}
