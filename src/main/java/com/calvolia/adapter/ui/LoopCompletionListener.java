package com.calvolia.adapter.ui;

import android.media.MediaPlayer;

class LoopCompletionListener implements MediaPlayer.OnCompletionListener
{
final MediaState owner;

LoopCompletionListener(MediaState state)
{
	this.owner = state;
}
  /**
   * loopCount -1 loops forever. Above 1, the player replays and decrements; otherwise it stops and
   * is released. For example, 3 plays three times.
   */
  public void onCompletion(MediaPlayer player)
  {
    try
    {
      if (owner.loopCount == -1)
      {
        player.setLooping(true);
        player.start();
        return;
      }
      if (owner.loopCount > 1)
      {
        owner.loopCount = (-1 + owner.loopCount);
        player.start();
        return;
      }
      player.stop();
      player.release();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
