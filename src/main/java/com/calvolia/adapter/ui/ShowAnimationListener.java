/*
 * Clears touchEnabled when its animation starts and posts message 7 with the payload when it ends.
 * The handler then settles the matrix of the matching view and turns touch back on.
 */
package com.calvolia.adapter.ui;

import android.os.Message;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener
{
final Object payload;
final PicViewActivity activity;

ShowAnimationListener(PicViewActivity activity, Object payload)
{
	this.activity = activity;
	this.payload = payload;
}
  public void onAnimationEnd(Animation animation)
  {
    Message message = Message.obtain();
    message.what = 7;
    message.obj = payload;
    activity.handler.sendMessage(message);
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
    this.activity.touchEnabled = false;
  }
}
