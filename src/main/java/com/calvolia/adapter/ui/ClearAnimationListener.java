/*
 * Clears touchEnabled while its animation runs. When the animation ends, it posts message 9 with
 * the payload to the activity's handler, which clears the view's animation and may turn the page.
 */
package com.calvolia.adapter.ui;

import android.os.Message;
import android.view.animation.Animation;

class ClearAnimationListener implements Animation.AnimationListener
{
final Object payload;
final PicViewActivity activity;

ClearAnimationListener(PicViewActivity activity, Object payload)
{
	this.activity = activity;
	this.payload = payload;
}
  public void onAnimationEnd(Animation animation)
  {
    Message message = Message.obtain();
    message.what = 9;
    message.obj = this.payload;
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
