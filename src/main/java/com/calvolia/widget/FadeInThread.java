/*
 * Moves a ListItemCell's content right by a sixth of the edit icon's width per step, pausing
 * owner.gapSize milliseconds between steps.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class FadeInThread extends Thread
{
   final ListItemCell owner;

   FadeInThread(ListItemCell cell)
   {
      super();
      this.owner = cell;
   }

   @Override
   public void run()
   {

      // i is raised inside the body, so the loop runs five times and editing turns true on the
      // fourth step; a 30-pixel icon adds 5 per step, 25 in all.
      for (int i = 1; i <= 5;)
      {

         owner.iconSpacing = owner.iconSpacing + Assets.getEditIcon().getWidth() / 6;
         i++;
         if (i == 5)
         {
            owner.editing = true;
         }
         try
         {
            Thread.sleep(owner.gapSize);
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
