/*
 * Starts or resumes video playback when the drawing surface appears, and saves the playback
 * position when the surface goes away.
 */
package com.calvolia.adapter.ui;

import android.view.SurfaceHolder;

import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;

final class VideoSurfaceCallback implements SurfaceHolder.Callback
{
final VideoViewActivity activity;

VideoSurfaceCallback(VideoViewActivity activity)
{
	this.activity = activity;
}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A position above 0, such as one saved by surfaceDestroyed, resumes playback there. It is
		// then reset, so a later surface starts fresh.
		if ((this.activity.position > 0) && (this.activity.url != null))
        {
          this.activity.playFrom(this.activity.position);
          this.activity.position = 0;
          return;
        }
        this.activity.playButton.setBackgroundResource(ResourceIds.playingBackground);        
        this.activity.playing = true;
        StringUtil.schedule(this.activity.progressTicker);
        this.activity.loadVideo(this.activity.url);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if ((this.activity.mediaPlayer != null) && (this.activity.mediaPlayer.isPlaying()))
        {
          // The position is kept only when the player was actually playing; a paused player leaves
          // it at its previous value.
          this.activity.position = this.activity.mediaPlayer.getCurrentPosition();
          this.activity.mediaPlayer.stop();
        }
	}
	
	
}
