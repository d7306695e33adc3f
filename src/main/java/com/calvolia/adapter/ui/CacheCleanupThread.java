/*
 * Deletes, on a background thread, each file path held in PicViewActivity.cachedPaths, then
 * empties that collection. A failed delete is printed and the loop moves on, so the collection is
 * cleared either way.
 */
package com.calvolia.adapter.ui;

import com.calvolia.adapter.data.FileUtil;

import java.io.IOException;
import java.util.Enumeration;

class CacheCleanupThread extends Thread
{
final PicViewActivity activity;

CacheCleanupThread(PicViewActivity activity)
{
	this.activity = activity;
}

  public void run()
  {
    Enumeration paths = PicViewActivity.cachedPaths.elements();
    do
    {
      if (!paths.hasMoreElements())
      {
        PicViewActivity.cachedPaths.clear();
        return;
      }
      try
      {
        FileUtil.delete((String)paths.nextElement());
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    while (true);
  }
}
