/*
 * Runs on its own thread. While the cell stays busy and its edit button's x is under 14, it moves
 * every child of the cell right by CELL_PADDING, waits swipeStep * 4 ms and flushes pending lock
 * events. Any throwable is logged and ends the loop.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;

// Shifts the cell's children step by step while the cell is busy
class CellShiftThread extends Thread
{
  CellShiftThread(ListItemCell listCell) {
    super();
    cell = listCell;
    
  }
  final ListItemCell cell;
  
  @Override
  public void run() {
    while (cell.editButton.getX() < 14) {
      try {
        if (cell.busy) {
          AbstractComponent child = cell.firstChild;
          
          while (child != null) {
            child.setX(child.getX() + ListItemCell.CELL_PADDING);
            child = child.previous;
          }
          

          Thread.sleep(cell.swipeStep * 4);
          LockEventManager.flushPending();
        } else {
          break;
        }
      } catch (Throwable t) {
        MscLogger.logException(t);
        t.printStackTrace();
        break;
      }
    } }
}
