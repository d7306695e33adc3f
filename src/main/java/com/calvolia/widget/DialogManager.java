/*
 * Keeps one static record of the open dialogs: currentDialog is the one on screen, dialogStack
 * holds the ones it covered, and previousDialog is a separate slot that pushDialog and the generic
 * close path fill. showDialog pushes the old current dialog at most once, then lays out, activates
 * and shows the new one. closeDialog takes a dialog away and, depending on whether it is
 * dismissable, has a ListItemPanel page or is named "msc", pops the stack back into currentDialog
 * or previousDialog. Screen work goes through the LayoutManager singleton and
 * LockEventManager.markRepaint. dispose clears the current dialog, the stack and the singleton,
 * but leaves previousDialog as it is.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;

import java.util.Stack;

public class DialogManager implements com.calvolia.listener.Disposable
{
  static DialogManager instance = null;
  
  /**
   * Dialogs covered by a newer one; the top entry is the one closeDialog restores when the current
   * dialog goes away.
   */
  public static Stack dialogStack = new Stack();
  public static MapStatusSink currentDialog = null;
  /**
   * Filled by pushDialog and by the generic branch of closeDialog; showDialog never reads it.
   */
  public static MapStatusSink previousDialog = null;
  /** Kinds of the download dialogs (MessageBox.type). */
  public static final String DETAIL_TYPE = "detail";
  public static final String FOLDER_TYPE = "folder";
  
  private DialogManager() {}
  
  /**
   * Creates the singleton lazily; dispose sets it back to null, so the next call builds a fresh
   * instance.
   */
  public static DialogManager getInstance() { if (instance == null) {
      instance = new DialogManager();
    }
    return instance;
  }
  
  /**
   * The old previousDialog moves onto the stack and the given dialog takes its slot; currentDialog
   * is not touched, and a null argument empties the slot without pushing anything.
   */
  public static void pushDialog(MapStatusSink dialog) {
    if (previousDialog != null) {
      dialogStack.push(previousDialog);
    }
    previousDialog = dialog;
  }
  
  public static void showPopup(Paragraph anchor, ProgressComponent progressdialog) {
    LayoutManager.getInstance().layoutDeferred(anchor, progressdialog);
  }
  

  public static void closeWindow(ProgressComponent dialog)
  {
    if (dialog != null) {
      LayoutManager.getInstance().postDialogMessage(dialog);
    }
    // The repaint is marked even when dialog is null and no message was posted.
    LockEventManager.markRepaint();
  }
  
  public static void refreshCurrent()
  {
    boolean refresh = true;
    // With no current dialog, refresh stays true and closeDialog is called with null; only the
    // UiManager's prefetched frame is kept open.
    if ((currentDialog != null) && (UiManager.getInstance() != null) && (currentDialog == UiManager.getInstance().getPrefetchedFrame()))
    {
      refresh = false;
    }
    
    if (refresh) {
      closeDialog(currentDialog);
    }
  }
  
  public static void refreshDialogs() {
    if ((currentDialog != null) && (currentDialog.page != null) && ((currentDialog.page.firstChild instanceof ScrollLayout)))
    {
      closeDialog(currentDialog);
    }
    
    if ((dialogStack != null) && (!dialogStack.empty())) {
      // Walks from the top of the stack down; each closeDialog call can pop or remove entries, so
      // the stack may shrink under the loop.
      for (int i = dialogStack.size() - 1; i >= 0; i--) {
        // Skips indexes that a previous closeDialog pushed past the end of a now shorter stack.
        if (i >= dialogStack.size()) continue;
        MapStatusSink dialog = (MapStatusSink)dialogStack.elementAt(i);
        if ((dialog != null) && (dialog.page != null) && ((dialog.page.firstChild instanceof ScrollLayout)))
        {
          closeDialog(dialog);
        }
      }
    }
  }
  
  public static void showDialog(MapStatusSink ad)
  {
    PlatformUtil.hideKeyboard();
    // The contains check keeps a dialog from entering the stack twice, and showing the current
    // dialog again does not push it onto itself.
    if ((currentDialog != null) && (currentDialog != ad) && (!dialogStack.contains(currentDialog))) {
      dialogStack.push(currentDialog);
    }
    
    if (ad != null) {
      // The dialog menu is only rebuilt when switching to a different dialog; the layout refresh,
      // activation and show below run every time.
      if (!ad.equals(currentDialog)) {
        LayoutManager.getInstance().showDialogMenu(ad);
      }
      DialogManager.currentDialog = ad;
      DialogManager.currentDialog.refreshLayout();
      DialogManager.currentDialog.setActive(true, false);
      

      DialogManager.currentDialog.show();
      LockEventManager.markRepaint();
    }
  }
  


  public static void closeAndRefresh(MapStatusSink dialog)
  {
    closeDialog(dialog);
    LockEventManager.markRepaint();
  }
  
  public static boolean checkKeyEvent(int itemIndex, int xPos, int yPos, int direction) {
    if ((currentDialog == null) || (currentDialog.page == null) || ((currentDialog.page.mode == 2) || (currentDialog.state == 3))) {}
    return false;
  }
  
  public static void clearStack() {
    // Only the stack is emptied; currentDialog and previousDialog keep their values.
    if (dialogStack != null) dialogStack.removeAllElements();
  }
  
  public static void registerWindow(ProgressComponent dialog)
  {
    LayoutManager.getInstance().dismissDialogFor(dialog);
  }
  
  public static void unregisterWindow(ProgressComponent dialog)
  {
    LayoutManager.getInstance().updateEditPosition(dialog);
  }
  
  /** Takes a dialog window off the screen and the stack (MessageBox.hide). */
  public static void unregisterWindow(MapStatusSink dialog)
  {
    closeDialog(dialog);
  }

  /** Lays the current dialog out again and shows it. */
  public static void refresh()
  {
    if (currentDialog != null) {
      currentDialog.refreshLayout();
      LockEventManager.markRepaint();
    }
  }

  public static void closeCurrent()
  {
    closeDialog(currentDialog);
  }
  
  public static void closeDialog(MapStatusSink dialog)
  {
    try {
      if ((dialog == null) && (dialog != currentDialog) && (dialog != previousDialog)) {
        if ((dialogStack != null) && (!dialogStack.empty())) {
          dialogStack.removeElement(dialog);
          if (LayoutManager.getInstance() != null) LayoutManager.getInstance().showNode(dialog);
        }
      }
      else if ((dialog != null) && (dialog.page != null) && (((dialog.page.firstChild instanceof ListItemPanel)) || (dialog.dismissable)))
      {
        // Dismissable dialogs are taken off the stack wherever they sit; the stack top is promoted
        // only when the closed dialog was the current one.
        if (dialog.dismissable) {
          LayoutManager.getInstance().showNode(dialog);
          if (dialogStack != null) {
            if (dialogStack.contains(dialog)) dialogStack.remove(dialog);
            if (currentDialog == dialog) {
              currentDialog = null;
            }
            

            if ((!dialogStack.empty()) && (currentDialog == null)) {
              currentDialog = (MapStatusSink)dialogStack.pop();
              if (LayoutManager.getInstance() != null) LayoutManager.getInstance().showDialogMenu(currentDialog);
            }
          }
        }
        else if ((dialogStack != null) && (!dialogStack.empty())) {
          // A non-dismissable ListItemPanel dialog restores the stack top without taking the given
          // dialog out of the stack.
          currentDialog = (MapStatusSink)dialogStack.pop();
        } else {
          // With an empty stack, showNode is called on the current dialog, which is then cleared.
          LayoutManager.getInstance().showNode(currentDialog);
          currentDialog = null;
        }
      }
      else if (dialog != null) {
        if (dialog.name.equals("msc")) {
          // An "msc" dialog that is not current is only dropped from the stack, or passed to
          // showNode when the stack is empty.
          if ((dialog != null) && (!dialog.equals(currentDialog))) {
            if ((dialogStack != null) && (!dialogStack.empty())) {
              dialogStack.removeElement(dialog);
            } else if (LayoutManager.getInstance() != null) {
              LayoutManager.getInstance().showNode(dialog);
            }
          } else if ((dialogStack != null) && (!dialogStack.empty())) {
            if (LayoutManager.getInstance() != null) LayoutManager.getInstance().showNode(currentDialog);
            currentDialog = (MapStatusSink)dialogStack.pop();
            if (LayoutManager.getInstance() != null) LayoutManager.getInstance().showDialogMenu(currentDialog);
          } else {
            if (LayoutManager.getInstance() != null) LayoutManager.getInstance().showNode(currentDialog);
            // The current dialog's dirty flag is cleared unless the closed dialog's holder target
            // reports dialog type 4.
            if ((currentDialog != null) && (dialog != null) && (dialog.holder != null) && (dialog.holder.target != null) && (dialog.holder.target.getDialogType() != 4))
            {
              currentDialog.dirty = false;
            }
            currentDialog = null;
          }
        } else {
          // Generic close: the dialog's state goes to 0 and the stack top moves into
          // previousDialog, not currentDialog.
          dialog.setState((byte)0);
          if ((dialogStack != null) && (!dialogStack.empty())) {
            previousDialog = (MapStatusSink)dialogStack.pop();
            if (LayoutManager.getInstance() != null) LayoutManager.getInstance().showNode(previousDialog);
            if (currentDialog != null) currentDialog.dirty = false;
          } else {
            if (LayoutManager.getInstance() != null) LayoutManager.getInstance().showNode(previousDialog);
            if (currentDialog != null) {
              currentDialog.dirty = false;
            }
            previousDialog = null;
          }
        }
      }
    } catch (Exception e) {
      // Every failure inside closeDialog is printed and swallowed, so callers never see an
      // exception.
      e.printStackTrace();
    }
  }
  

  @Override
  public void dispose() { if (currentDialog != null) {
      // Locks on the dialog object before dropping the reference, so this waits for any code that
      // holds that dialog's monitor.
      synchronized (currentDialog) {
        MscLogger.logDebug("dispose currentDialog null!!");
        currentDialog = null;
      }
    }
    clearStack();
    instance = null;
  }
}
