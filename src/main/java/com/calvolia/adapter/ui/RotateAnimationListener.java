package com.calvolia.adapter.ui;

import android.os.Message;
import android.view.animation.Animation;

class RotateAnimationListener implements Animation.AnimationListener
{
	final PicViewActivity activity;
	
    RotateAnimationListener(PicViewActivity activity)
    {
    	this.activity = activity;
    }
    
  /**
   * Picks message 18 (-90 degrees) or 19 (+90 degrees) from flipForward, so the matrix turn follows
   * the animation that just played.
   */
  public void onAnimationEnd(Animation animation)
  {
    Message message = Message.obtain();
    if (this.activity.flipForward)
    {
      message.what = 18;
      this.activity.handler.sendMessage(message);
      return;
    }
    message.what = 19;
    this.activity.handler.sendMessage(message);
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
