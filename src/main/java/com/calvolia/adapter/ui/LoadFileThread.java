/*
 * Encodes PicViewActivity.pendingBitmap as PNG bytes on a worker thread and checks that they
 * decode. It then caches them through cachePicBytes and stores the two results as the first
 * picture's tag and extra. Message 11 later opens that tag as a stream.
 */
package com.calvolia.adapter.ui;

class LoadFileThread extends Thread
{
final PicViewActivity activity;
LoadFileThread(PicViewActivity activity)
{
	this.activity = activity;
}
  public void run()
  {
    try
    {
      PicViewActivity.pendingData = GraphicsHelper.encodePng(PicViewActivity.pendingBitmap);
      if (PicViewActivity.pendingData == null)
        return;
      // Discards the bytes if teardown began while encoding ran.
      if (PicViewActivity.destroying)
      {
        PicViewActivity.pendingData = null;
        return;
      }
      if (GraphicsHelper.decodeImageBytes(PicViewActivity.pendingData) == null)
        return;
      Object[] result = this.activity.cachePicBytes(PicViewActivity.pendingData, 1, false);
      if ((PicViewActivity.pics == null) || (result == null))
        return;
      PicViewActivity.pics[0].tag = result[0];
      PicViewActivity.pics[0].extra = result[1];
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
