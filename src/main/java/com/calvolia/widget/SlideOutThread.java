/*
 * Animates the removal of the ChoiceGroup's selected item. Every millisecond it shrinks the item
 * and its enclosing container by speed pixels, slides the item left by five times that, and raises
 * the items before it. It stops when those items return to the item's starting y, or, with none
 * before it, when the item has risen by setp. The item is then removed, the selection cleared and
 * the current page laid out again. With requireVisible set, the animation runs only when
 * owner.isTrueValue() holds.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

class SlideOutThread extends Thread
{
   final ListItemCell owner;
   final ChoiceGroup screen;
   final boolean requireVisible;

   SlideOutThread(ChoiceGroup selectionBoard, boolean requireVisible, ListItemCell listItemCell)
   {
      super();

      this.screen = selectionBoard;
      this.requireVisible = requireVisible;
      this.owner = listItemCell;
   }

   @Override
   public void run()
   {
      if ((!(requireVisible)) || (owner.isTrueValue()))
      {
         if (screen.selectedItem == null)
         {
            return;
         }
         int lastPickItemX = screen.selectedItem.getY();
         // With an outer height of 70, setp is 70 / 7 * 2 = 20 and speed is max(1, 20 / 7) = 2;
         // speed is never below 1.
         int setp = screen.selectedItem.getOuterHeight() / 7 * 2;
         int speed = Math.max(1, setp / 7);
         if (screen.selectedItem != null)
         {
            while ((screen.selectedItem != null)
                  && (screen.selectedItem.getOuterHeight() >= 0))
            {
               try
               {
                  if (screen.selectedItem.previous != null)
                  {
                     AbstractComponent current = screen.selectedItem.previous;
                     for (; current != null;)
                     {
                        current.setY(current.getY() - speed);
                        current = current.previous;
                     }
                  }
                  else
                  {
                     screen.selectedItem.setY(screen.selectedItem.getY() - speed);
                  }
                  screen.selectedItem.setInnerHeight(screen.selectedItem.getOuterHeight()
                        - speed);
                  screen.selectedItem.setX(screen.selectedItem.getX() - 5 * speed);
                  screen.selectedItem.enclosingContainer.setHeight(screen.selectedItem.enclosingContainer
                        .getHeight() - speed);
                  if (screen.selectedItem.previous != null)
                  {
                     if (screen.selectedItem.previous.getY() <= lastPickItemX)
                     {
                        // Pins the previous item exactly at the starting y before the selected
                        // item is removed.
                        screen.selectedItem.previous.setY(lastPickItemX);
                        screen.removeChild(screen.selectedItem);
                        screen.selectedItem = null;
                        Navigator.relayout((Page) UiManager
                              .getCurrentFrame());
                        LockEventManager.flushPending();
                        break;
                     }
                  }
                  else if (screen.selectedItem.getY() <= lastPickItemX - setp)
                  {
                     screen.removeChild(screen.selectedItem);
                     screen.selectedItem = null;
                     Navigator.relayout((Page) UiManager
                           .getCurrentFrame());
                     LockEventManager.flushPending();
                     break;
                  }
                  Thread.sleep(1);
                  LockEventManager.flushPending();
               }
               catch (Throwable e)
               {
                  // Any error ends the animation, and the item may still be in place.
                  MscLogger.logException(e);
                  e.printStackTrace();
                  break;
               }
            }

         }
      }
   }
}
