/*
 * Starts view animations on the looper it was built with. Message 1 carries an Object[] holding a
 * view and an animation, which are attached and started at once.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

class AnimationHandler extends Handler
{
  AnimationHandler(Looper looper)
  {
    super(looper);
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      break;
    case 1:
      if ((!(((Object[])msg.obj)[0] instanceof View)) || (!(((Object[])msg.obj)[1] instanceof Animation)))
        break;
      View view = (View)((Object[])msg.obj)[0];
      Animation animation = (Animation)((Object[])msg.obj)[1];
      view.setAnimation(animation);
      animation.startNow();
    }
    // Drops any messages with this code still queued on AnimationUtil's shared handler, so a burst
    // of starts plays only the first.
    AnimationUtil.handler.removeMessages(msg.what);
  }
}
