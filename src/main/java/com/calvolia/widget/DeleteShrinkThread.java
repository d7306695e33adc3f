/*
 * Animates a ListItemCell's delete area shut: editing is set first, then deleteWidth falls by 4
 * every owner.swipeStep milliseconds until it reaches 0, when bindHost is called.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class DeleteShrinkThread extends Thread
{
   final ListItemCell owner;

   DeleteShrinkThread(ListItemCell cell)
   {
      super();
      this.owner = cell;
   }

   @Override
   public void run()
   {
      owner.editing = true;
      while (owner.deleteWidth != 0)
      {
         owner.deleteWidth -= 4;
         // Clamps the overshoot: from 10 the widths go 6, then 2, then -2 becomes 0.
         if (owner.deleteWidth <= 0)
         {
            owner.deleteWidth = 0;
            owner.bindHost();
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
