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
   * startLoop -1 loops forever. Above 1, the player replays and decrements; otherwise it stops and
   * is released. For example, 3 plays three times.
   */
  public void onCompletion(MediaPlayer player)
  {
    try
    {
      if (owner.startLoop == -1)
      {
        player.setLooping(true);
        player.start();
        return;
      }
      if (owner.startLoop > 1)
      {
        owner.startLoop = (-1 + owner.startLoop);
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
