/*
 * Builds preset alpha, scale and translate animations that leave the view untransformed when they
 * end. startAnimation queues a start request on a handler bound to the main looper, which attaches
 * and starts the animation.
 */
package com.calvolia.adapter.ui;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil
{
  /**
   * Used by startAnimation to queue starts, and by AnimationHandler to clear start messages that
   * are still queued.
   */
  static AnimationHandler handler = new AnimationHandler(Looper.getMainLooper());

  public static Animation createAlpha(float fromAlpha, float toAlpha, int duration)
  {
    AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
    animation.setDuration(duration);
    animation.setFillAfter(false);
    return animation;
  }

  public static Animation createScaleFromOne(float toX, float toY, float pivotX, float pivotY)
  {
    // Pivot type 1 is Animation.RELATIVE_TO_SELF, so pivotX and pivotY are fractions of the view's
    // size: 0.5 and 0.5 scale about the centre.
    ScaleAnimation animation = new ScaleAnimation(1.0F, toX, 1.0F, toY, 1, pivotX, 1, pivotY);
    animation.setDuration(600L);
    animation.setFillAfter(false);
    return animation;
  }

  public static Animation createScaleFromZero(float toX, float toY, float pivotX, float pivotY)
  {
    // Scaling starts from 0, so the view is invisible on the first frame.
    ScaleAnimation animation = new ScaleAnimation(0.0F, toX, 0.0F, toY, 1, pivotX, 1, pivotY);
    animation.setDuration(600L);
    animation.setFillAfter(false);
    return animation;
  }

  public static Animation createTranslate(float fromX, float fromY, float toX, float toY, int duration)
  {
    // Type 1 again means fractions of the view's own size, so fromX 0 and toX 1 slide the view one
    // full width to the right.
    TranslateAnimation animation = new TranslateAnimation(1, fromX, 1, toX, 1, fromY, 1, toY);
    animation.setDuration(duration);
    animation.setFillAfter(false);
    return animation;
  }

  /**
   * The start is posted to the main looper. Any listener set earlier is removed.
   */
  public static void startAnimation(View view, Animation animation)
  {
    Message message = Message.obtain();
    message.what = 1;
    message.obj = new Object[] { view, animation };
    handler.sendMessage(message);
    animation.setAnimationListener(null);
  }
}
