/*
 * Connects a seek bar to the activity's media player. A drag start pauses playback or readies the
 * progress ticker, a drag end starts playback, and only user-made changes seek.
 */
package com.calvolia.adapter.ui;

import android.widget.SeekBar;

import com.calvolia.runtime.StringUtil;

class VideoSeekListener implements SeekBar.OnSeekBarChangeListener {
	final VideoViewActivity activity;

	VideoSeekListener(VideoViewActivity videoViewActivity) {
		this.activity = videoViewActivity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
		if (fromUser) {
			activity.mediaPlayer.seekTo(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		if (activity.mediaPlayer.isPlaying() && activity.mediaPlayer != null) {
			activity.mediaPlayer.pause();
		} else {
			// When nothing is playing, this marks the activity as playing and starts its progress
			// ticker, since onStopTrackingTouch starts the player in either case.
			activity.playing = true;
			StringUtil.execute(activity.progressTicker);
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.mediaPlayer.start();
	}

}
