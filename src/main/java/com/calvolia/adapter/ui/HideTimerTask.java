/*
 * Timer task that asks the activity to hide its toolbar by posting message 14. The message is kept
 * in pendingMessage, and nothing is sent while the handler is null.
 */
package com.calvolia.adapter.ui;

import android.os.Message;

import java.util.TimerTask;

class HideTimerTask extends TimerTask
{
final PicViewActivity activity;

HideTimerTask(PicViewActivity activity)
{
	this.activity = activity;
}

  public void run()
  {
    try
    {
      this.activity.pendingMessage = Message.obtain();
      this.activity.pendingMessage.what = 14;
      if (this.activity.handler != null)
        this.activity.handler.sendMessage(this.activity.pendingMessage);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
