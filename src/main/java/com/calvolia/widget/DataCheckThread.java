/*
 * Evaluates the page's loaded script with its handle on a separate thread. Any exception is
 * printed and leaves the result empty, so only an exact "true" string leads to getFrameChildren on
 * the page's scratch value and a repaint flag.
 */
package com.calvolia.widget;

import com.calvolia.script.ScriptBridge;

/**
 * Runs the page's script check and repaints when it reports "true".
 */
class DataCheckThread extends Thread {
  final Page page;
  DataCheckThread(Page owner) {
    page = owner;
  }
  public void run() {
      String res = "";
      try {
          res = String.valueOf(ScriptBridge.executeScript(page.loadedPath,page.handle));
      } catch (Exception e) {
          e.printStackTrace();
      }
      if ("true".equals(res)) {
          UiManager.getFrameChildren(page.scratch);
          LockEventManager.markRepaint();
      }
  }
}
