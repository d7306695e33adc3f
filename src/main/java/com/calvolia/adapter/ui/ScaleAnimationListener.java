package com.calvolia.adapter.ui;

import android.os.Message;
import android.view.animation.Animation;

/**
 * Posts message 8 with the scaled view when the animation ends; the handler then scales back and
 * sets touchEnabled.
 */
class ScaleAnimationListener implements Animation.AnimationListener
{
final PicViewActivity activity;
final Object payload;

ScaleAnimationListener(PicViewActivity activity, Object payload)
{
	this.activity = activity;
	this.payload = payload;
}
  public void onAnimationEnd(Animation animation)
  {
    Message message = Message.obtain();
    message.what = 8;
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
